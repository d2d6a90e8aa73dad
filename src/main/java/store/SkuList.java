package store;

import java.util.Arrays;
import java.util.List;

/**
 * The app's store products by billing type: the one-time product is "inapp", the two
 * subscriptions are "subs".
 */
public final class SkuList {

    private SkuList() {
    }

    public static List<String> forType(String skuType) {
        if ("inapp".equals(skuType)) {
            return Arrays.asList("sm_premium_noexpiry");
        }
        return Arrays.asList("sm_premium", "sm_premium_half_yearly");
    }
}
