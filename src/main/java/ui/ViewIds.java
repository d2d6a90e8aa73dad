/*
 * Gives short constant names to view ids of the shop and home screens, each set from the matching
 * generated R.id field. The class is only a holder and is never instantiated.
 */
package ui;

import co.talvovel.android.R;

/**
 * View ids of the shop screen (layout activity_shopping) and the home screen (activity_home).
 */
public final class ViewIds {
    public static final int loading_progress = R.id.loading_progress;
    public static final int error_layout = R.id.error_layout;
    public static final int retry_button = R.id.retry_button;
    public static final int manage_subscriptions = R.id.manage_subscriptions;
    public static final int sku_holder = R.id.sku_holder;
    public static final int sku_holder_2 = R.id.sku_holder_2;
    public static final int sku_holder_no_expiry = R.id.sku_holder_no_expiry;
    /**
     * The home-screen names differ from their resource names in case and sometimes in wording. For
     * example, shareBtn maps to share_app_btn and glRecordBtn to gl_record_btn.
     */
    public static final int glRecordBtn = R.id.gl_record_btn;
    public static final int loopRecordBtn = R.id.loop_record_btn;
    public static final int toonBtn = R.id.toon_btn;
    public static final int videoPickBtn = R.id.video_pick_btn;
    public static final int galleryBtn = R.id.gallery_btn;
    public static final int photoPickBtn = R.id.photo_pick_btn;
    public static final int shareBtn = R.id.share_app_btn;
    public static final int settingsBtn = R.id.settings_btn;
    public static final int shoppingBtn = R.id.shopping_btn;
    public static final int reloopBanner = R.id.reloop_banner;
    public static final int reloopBannerImage = R.id.reloop_banner_image;
    public static final int adBanner = R.id.ad_banner;

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private ViewIds() {
    }
}
