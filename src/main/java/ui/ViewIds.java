package ui;

import co.talvovel.android.R;

/**
 * View ids of the shop screen (layout activity_shopping).
 */
public final class ViewIds {
    public static final int loading_progress = R.id.loading_progress;
    public static final int error_layout = R.id.error_layout;
    public static final int retry_button = R.id.retry_button;
    public static final int manage_subscriptions = R.id.manage_subscriptions;
    public static final int sku_holder = R.id.sku_holder;
    public static final int sku_holder_2 = R.id.sku_holder_2;
    public static final int sku_holder_no_expiry = R.id.sku_holder_no_expiry;

    private ViewIds() {
    }
}
