/*
 * Shows the purchasable premium products, one card each, and runs purchases through a
 * BillingManager. onCreate reads the ad-free-consent flag, sets up the toolbar and notice, then
 * creates the manager with this activity as its BillingListener. The manager reports each
 * product's details, which are posted to the UI thread and filled into that product's card by
 * bindSku. A null product or unavailable billing swaps in an error layout whose retry button
 * builds a new manager. A premium report marks every card's button as owned, and leaving via Up
 * returns RESULT_OK for premium users.
 */
package co.talvovel.android.views.shopping;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import billing.BillingListener;
import billing.BillingManager;

import co.talvovel.android.R;

import com.android.billingclient.api.SkuDetails;

import ui.ViewIds;

import app.util.ToolbarUtils;

public final class ShoppingActivity extends BaseActivity implements BillingListener {

    /**
     * Set only by initShoppingManager. Every read throws an uninitialized-property error while it
     * is still null, so these members rely on onCreate having already stored a manager.
     */
    private BillingManager shoppingManager;
    /**
     * Comes from the "arg_add_free_consent" intent extra and defaults to false. SplashActivity
     * passes true when the user prefers no ads, and only then is the premium-required notice
     * shown.
     */
    private boolean addFreeConsent;

    /**
     * Turns an ISO 8601 period into a label. Only "P6M" gets the six-month label; any other value
     * falls back to the one-month label.
     */
    private String getSubscriptionLabel(String period) {
        if (Intrinsics.areEqual(period, "P6M")) {
            String string = getString(R.string.subscription_6_month);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.subscription_6_month)");
            return string;
        }
        String string2 = getString(R.string.subscription_one_month);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.subscription_one_month)");
        return string2;
    }

    /**
     * Picks the icon tint by product id: turquoise for half-yearly, green for no-expiry, saffron
     * for anything else, including "sm_premium".
     */
    private int getSkuColor(String sku) {
        if (Intrinsics.areEqual(sku, "sm_premium_half_yearly")) {
            return ContextCompat.getColor(this, R.color.theme_color_turquoise);
        }
        if (Intrinsics.areEqual(sku, "sm_premium_noexpiry")) {
            return ContextCompat.getColor(this, R.color.theme_color_green);
        }
        return ContextCompat.getColor(this, R.color.theme_color_saffron);
    }

    /**
     * Shows the spinner before the manager is built, because building it starts the detail
     * callbacks. The retry button calls this again, which replaces the stored manager.
     */
    private void initShoppingManager() {
        showLoading();
        SharedPreferences sharedPreferences = this.preferences;
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "sp");
        this.shoppingManager = new BillingManager(this, sharedPreferences, this);
    }

    /**
     * The notice follows addFreeConsent, so it appears only when this screen is opened from the
     * consent flow. The manage-subscriptions view opens the store's subscription settings.
     */
    private void setupPremiumRequired() {
        View premiumRequiredNotice = findViewById(R.id.sku_premium_required);
        Intrinsics.checkNotNullExpressionValue(premiumRequiredNotice, "findViewById<TextView>(R.id.sku_premium_required)");
        premiumRequiredNotice.setVisibility(this.addFreeConsent ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.manage_subscriptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onSubscriptionClick(ShoppingActivity.this, it);
            }
        });
    }

    private static final void onSubscriptionClick(ShoppingActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.openSubscriptionSettings();
    }

    /**
     * Launches an ACTION_VIEW intent for this app's page in the store's subscription settings. Any
     * exception, such as no app able to open the link, is swallowed, so the tap then does nothing.
     */
    private void openSubscriptionSettings() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=co.talvovel.android")));
        } catch (Exception unused) {
        }
    }

    /**
     * Runs on the UI thread from onHalfYearlyDetails and fills the sku_holder_2 card.
     */
    private static final void bindHalfYearlySku(ShoppingActivity this$0, SkuDetails $skuDetails) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($skuDetails, "$skuDetails");
        View findViewById = this$0.findViewById(ViewIds.sku_holder_2);
        Intrinsics.checkNotNullExpressionValue(findViewById, "sku_holder_2");
        this$0.bindSku(findViewById, $skuDetails);
    }

    /**
     * Runs on the UI thread from onNoExpiryDetails and fills the sku_holder_no_expiry card.
     */
    private static final void bindNoExpirySku(ShoppingActivity this$0, SkuDetails $skuDetails) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($skuDetails, "$skuDetails");
        View findViewById = this$0.findViewById(ViewIds.sku_holder_no_expiry);
        Intrinsics.checkNotNullExpressionValue(findViewById, "sku_holder_no_expiry");
        this$0.bindSku(findViewById, $skuDetails);
    }

    /**
     * Runs on the UI thread from onPremiumDetails and fills the sku_holder card.
     */
    private static final void bindMonthlySku(ShoppingActivity this$0, SkuDetails $skuDetails) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($skuDetails, "$skuDetails");
        View findViewById = this$0.findViewById(ViewIds.sku_holder);
        Intrinsics.checkNotNullExpressionValue(findViewById, "sku_holder");
        this$0.bindSku(findViewById, $skuDetails);
    }

    /**
     * Enables the Up arrow with a custom drawable and sets the title. Taps on Up are handled in
     * onOptionsItemSelected.
     */
    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setHomeAsUpIndicator(R.drawable.ic_arrow_back_red);
        }

        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setTitle(getText(R.string.shopping_tootbar_title));
        }
        ToolbarUtils.styleToolbar(this, R.id.toolbar);
    }

    /**
     * Turns the spinner on and hides the error layout and the monthly card while a manager
     * connects. The other two cards are not changed here.
     */
    private void showLoading() {
        findViewById(ViewIds.loading_progress).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error_layout).setVisibility(View.GONE);
        findViewById(ViewIds.sku_holder).setVisibility(View.GONE);
    }

    /**
     * Attaches a new retry listener each time this runs. Retry calls initShoppingManager, which
     * brings the spinner back and hides the error layout again.
     */
    private void showRetry() {
        findViewById(ViewIds.error_layout).setVisibility(View.VISIBLE);
        findViewById(ViewIds.loading_progress).setVisibility(View.GONE);
        findViewById(ViewIds.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onRetryClick(ShoppingActivity.this, it);
            }
        });
    }

    private static final void onRetryClick(ShoppingActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.initShoppingManager();
    }

    /**
     * Marks a card as owned and clears its click listener so no purchase can start from it. When
     * hide is true the button is set to GONE; onPremiumChanged uses this for every card except the
     * owned product.
     */
    private void setOwnedState(View holder, boolean hide) {
        TextView stateButton = holder.findViewById(R.id.sku_state_button);
        stateButton.setText(getString(R.string.label_owned));
        stateButton.setOnClickListener(null);
        stateButton.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills one product card. The card is made visible and the spinner hidden first, and
     * bindPurchaseButton runs last so the button reflects the current premium state. A null
     * skuDetails shows the retry layout instead.
     */
    private void bindSku(View skuHolder, SkuDetails skuDetails) {
        if (skuDetails != null) {
            skuHolder.setVisibility(View.VISIBLE);
            findViewById(ViewIds.loading_progress).setVisibility(View.GONE);
            skuHolder.invalidate();
            ((TextView) skuHolder.findViewById(R.id.sku_title)).setText(skuDetails.getTitle());
            ((TextView) skuHolder.findViewById(R.id.sku_description)).setText(skuDetails.getDescription());
            ((TextView) skuHolder.findViewById(R.id.sku_price)).setText(skuDetails.getPrice());
            // A missing or empty period means a one-time product. For example, "P6M" gets the
            // six-month label and the subscription info, while an empty period gets the one-time
            // label and the one-time info.
            CharSequence period = skuDetails.getSubscriptionPeriod();
            if (!(period == null || period.length() == 0)) {
                ((TextView) skuHolder.findViewById(R.id.sku_period)).setText(getSubscriptionLabel(skuDetails.getSubscriptionPeriod()));
                ((TextView) skuHolder.findViewById(R.id.sku_policy_info)).setText(getString(R.string.subscription_info));
            } else {
                ((TextView) skuHolder.findViewById(R.id.sku_period)).setText(getString(R.string.one_time));
                ((TextView) skuHolder.findViewById(R.id.sku_policy_info)).setText(getString(R.string.one_time_info));
            }
            ((ImageView) skuHolder.findViewById(R.id.sku_icon)).setColorFilter(getSkuColor(skuDetails.getSku()), PorterDuff.Mode.SRC_IN);
            // Only the no-expiry card gets the yellow background. The cast requires this holder to
            // be a CardView.
            if (Intrinsics.areEqual(skuDetails.getSku(), "sm_premium_noexpiry")) {
                ((CardView) skuHolder).setCardBackgroundColor(ContextCompat.getColor(this, R.color.theme_bg_yellow));
            }
            bindPurchaseButton(skuHolder, skuDetails);
            return;
        }
        showRetry();
    }

    /**
     * Only non-premium users get a live button. Its label depends on the subscription period, and
     * a tap goes to onPurchaseClick. For premium users the button is left untouched, so the owned
     * state set by onPremiumChanged stays.
     */
    private void bindPurchaseButton(View skuHolder, SkuDetails skuDetails) {
        TextView stateButton = (TextView) skuHolder.findViewById(R.id.sku_state_button);
        if (skuDetails != null) {
            BillingManager billingManager = this.shoppingManager;
            if (billingManager != null) {
                if (!billingManager.isPremium()) {
                    CharSequence period = skuDetails.getSubscriptionPeriod();
                    // The empty-period test becomes 1 or 0. A value of 1 (no period) selects
                    // label_purchase; otherwise label_subscribe is used.
                    stateButton.setText(getString((period == null || period.length() == 0 ? 1 : 0) != 0 ? R.string.label_purchase : R.string.label_subscribe));
                    stateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            onPurchaseClick(skuDetails, ShoppingActivity.this, it);
                        }
                    });
                    return;
                }
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("shoppingManager");
            throw null;
        }
    }

    /**
     * Chooses by product id: logs a distinct analytics event, then calls the matching
     * BillingManager purchase method. Any id other than the three known ones does nothing.
     */
    private static final void onPurchaseClick(SkuDetails $skuDetails, ShoppingActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (Intrinsics.areEqual($skuDetails.getSku(), "sm_premium")) {
            this$0.analytics.logEvent("btn_shop_m_premium");
            BillingManager billingManager = this$0.shoppingManager;
            if (billingManager != null) {
                billingManager.subscribePremium();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("shoppingManager");
                throw null;
            }
        } else if (Intrinsics.areEqual($skuDetails.getSku(), "sm_premium_half_yearly")) {
            this$0.analytics.logEvent("btn_shop_hy_premium");
            BillingManager billingManager = this$0.shoppingManager;
            if (billingManager != null) {
                billingManager.subscribeHalfYearly();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("shoppingManager");
                throw null;
            }
        } else if (Intrinsics.areEqual($skuDetails.getSku(), "sm_premium_noexpiry")) {
            this$0.analytics.logEvent("btn_shop_noexpiry_premium");
            BillingManager billingManager = this$0.shoppingManager;
            if (billingManager != null) {
                billingManager.subscribeNoExpiry();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("shoppingManager");
                throw null;
            }
        }
    }

    /**
     * Posted through runOnUiThread so the views are changed on the main thread, whichever thread
     * the manager calls from.
     */
    @Override
    public void onNoExpiryDetails(SkuDetails skuDetails) {
        Intrinsics.checkNotNullParameter(skuDetails, "skuDetails");
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                bindNoExpirySku(ShoppingActivity.this, skuDetails);
            }
        });
    }

    @Override
    public void onPremiumDetails(SkuDetails skuDetails) {
        Intrinsics.checkNotNullParameter(skuDetails, "skuDetails");
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                bindMonthlySku(ShoppingActivity.this, skuDetails);
            }
        });
    }

    /**
     * When billing is reported unavailable, the error layout offers a retry with a new manager.
     */
    @Override
    public void onBillingUnavailable() {
        // The manager check throws if no manager has been stored. showRetry then runs directly on
        // the calling thread, not through runOnUiThread.
        BillingManager billingManager = this.shoppingManager;
        if (billingManager != null) {
            showRetry();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("shoppingManager");
            throw null;
        }
    }

    @Override
    public void onHalfYearlyDetails(SkuDetails skuDetails) {
        Intrinsics.checkNotNullParameter(skuDetails, "skuDetails");
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                bindHalfYearlySku(ShoppingActivity.this, skuDetails);
            }
        });
    }

    /**
     * The consent flag must be read before setupPremiumRequired uses it. initShoppingManager runs
     * last, after the layout is set, so the spinner views it shows already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        Intent intent = getIntent();
        if (intent != null) {
            this.addFreeConsent = intent.getBooleanExtra("arg_add_free_consent", false);
        }
        setupToolbar();
        setupPremiumRequired();
        initShoppingManager();
    }

    /**
     * Disconnects the manager when the activity is destroyed. This throws if no manager was ever
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingManager billingManager = this.shoppingManager;
        if (billingManager != null) {
            billingManager.disconnect();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("shoppingManager");
            throw null;
        }
    }

    /**
     * Other items go to the superclass. For Up, a premium user first gets result -1, which is
     * Activity.RESULT_OK, so SplashActivity's onActivityResult goes on to home instead of asking
     * for consent again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        BillingManager billingManager = this.shoppingManager;
        if (billingManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("shoppingManager");
            throw null;
        } else if (billingManager.isPremium()) {
            setResult(-1);
        }
        finish();
        return true;
    }

    /**
     * Only a true isPremium changes anything; a false report leaves the cards as they are. For
     * example, with skuType "sm_premium_half_yearly" the monthly and no-expiry buttons are hidden,
     * and the half-yearly button shows the owned label.
     */
    @Override
    public void onPremiumChanged(boolean isPremium, String skuType) {
        if (isPremium) {
            View findViewById = findViewById(ViewIds.sku_holder);
            Intrinsics.checkNotNullExpressionValue(findViewById, "sku_holder");
            setOwnedState(findViewById, !Intrinsics.areEqual(skuType, "sm_premium"));
            View findViewById2 = findViewById(ViewIds.sku_holder_2);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "sku_holder_2");
            setOwnedState(findViewById2, !Intrinsics.areEqual(skuType, "sm_premium_half_yearly"));
            View findViewById3 = findViewById(ViewIds.sku_holder_no_expiry);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "sku_holder_no_expiry");
            setOwnedState(findViewById3, !Intrinsics.areEqual(skuType, "sm_premium_noexpiry"));
        }
    }
}
