/*
 * Wraps a BillingClient that routes purchase updates back into this object. Construction starts
 * the connection, and product queries go through whenConnected, which runs them at once or holds
 * them in the shared waiting list. A successful setup first asks for owned subscriptions and
 * one-time purchases, then runs and empties the waiting list. A failed setup empties the list and
 * reports a disconnect. Listener callbacks are posted to the main looper rather than called
 * directly.
 */
package store;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the connection to the store's billing client. It connects when built; product queries
 * wait for the connection. Every answer reaches the caller later on the main thread, never inside
 * the call that asked for it.
 */
public final class BillingClientWrapper implements BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Both methods are called only through mainHandler posts, so implementations run on the main
     * thread.
     */
    public interface PurchaseListener {
        void onBillingServiceDisconnected();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final PurchaseListener listener;
    private final BillingClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds queries made before the client is ready. It is emptied when setup succeeds, when setup
     * fails, and in disconnect, so a held query runs at most once.
     */
    private final List<Runnable> waiting = new ArrayList<>();

    public BillingClientWrapper(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Connecting here lets a caller query right after construction; such queries wait in the
        // list until onBillingSetupFinished.
        connect();
    }

    /**
     * Can be called again after a disconnect, and each successful setup drains whatever has been
     * held since.
     */
    public void connect() {
        client.startConnection(this);
    }

    /**
     * The list is cleared before ending, so held queries never run against an ended client.
     */
    public void disconnect() {
        waiting.clear();
        client.endConnection();
    }

    /**
     * Not held back by whenConnected, and the outcome arrives through onPurchasesUpdated, not a
     * return value.
     */
    public void launchPurchase(SkuDetails skuDetails) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public void querySkuDetails(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skus).build();
        // The params are built at call time, and only the async call is deferred; its answer is
        // reposted to the main thread.
        whenConnected(() -> client.querySkuDetailsAsync(params, (result, list) ->
                mainHandler.post(() -> responseListener.onSkuDetailsResponse(result, list))));
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // A failed setup is reported like a dropped service, and the held queries are discarded
        // rather than kept for the next connect.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            waiting.clear();
            onBillingServiceDisconnected();
            return;
        }
        // Owned purchases of both types, reported together.
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) ->
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inAppResult, inApp) -> {
                    // Nesting the second query inside the first's callback makes both results
                    // available together. The owned list is sent only if both succeed,
                    // subscriptions first. For example, one subscription and two one-time
                    // purchases give a list of three, and if either query fails nothing is sent.
                    if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && inAppResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> owned = new ArrayList<>(subs);
                        owned.addAll(inApp);
                        mainHandler.post(() -> listener.onPurchasesUpdated(owned));
                    }
                }));
        // The list is copied and cleared before the run, so a request that touches the list, for
        // example through disconnect, cannot disturb the loop. Held queries start after the
        // owned-purchase query has been issued.
        List<Runnable> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (Runnable request : ready) {
            request.run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Also reached from a failed setup, and in both cases the listener hears of it on the main
        // thread.
        mainHandler.post(listener::onBillingServiceDisconnected);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Failed or cancelled results and a null list produce no callback at all.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(purchases));
        }
    }

    private void whenConnected(Runnable request) {
        // A ready client runs the request immediately, and its answer is still posted.
        if (client.isReady()) {
            request.run();
        } else {
            waiting.add(request);
        }
    }
}
