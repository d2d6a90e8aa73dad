/*
 * Checks the splash screen's routing. Premium users reach Home after a timed delay, others answer
 * the consent form first, and the ad-free choice detours through the shop for a result. Starting
 * the screen also empties the app's cached folder when the lastCacheClean time in user_info is old
 * enough. The consent answer is kept in the consent_sdk preferences, which the tests clear to
 * bring the form back.
 */
package co.talvovel.android.views.splash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import app.util.FileUtils;
import co.talvovel.android.views.home.HomeActivity;
import co.talvovel.android.views.shopping.ShoppingActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private SplashActivity start() {
        // setup plus one idle runs the lifecycle callbacks and any work they post for the current
        // time, but no delayed work.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return splash;
    }

    private static void assertOpened(Class<?> screen, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void premiumSkipsConsentAndOpensHomeAfterTheDelay() throws Exception {
        // A last clean 11 minutes ago is old enough that starting the screen must empty the cached
        // folder.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("premium_sub", true)
                .putLong("lastCacheClean", System.currentTimeMillis() - 11 * 60_000).commit();
        File stale = new File(FileUtils.getCachedDir(app), "stale.tmp");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

        SplashActivity splash = start();
        assertFalse(stale.exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing has been started yet; advancing the looper clock by 1250 ms lets the delayed
        // Home launch run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertOpened(HomeActivity.class, splash);
        assertTrue(splash.isFinishing());

        // cleaned just now: the cache stays
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        // The first start stored a new lastCacheClean time, which is why this second start keeps
        // the file.
        start();
        assertTrue(stale.exists());
    }

    @Test
    public void consentFormAnswerOpensHome() {
        for (int option = 0; option < 2; option++) { // personalised, non-personalised
            // Clearing the stored consent answer makes each round show the form again.
            app.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE).edit().clear().commit();
            SplashActivity splash = start();
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(form.isShowing());
            shadowOf(form).clickOnItem(option);
            shadowOf(getMainLooper()).idle();
            assertOpened(HomeActivity.class, splash);
        }
        // answered before: no form
        ShadowAlertDialog.reset();
        // With an answer stored, Home must already be started within start's own idle, with no
        // form and no clock advance.
        assertOpened(HomeActivity.class, start());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adFreeOpensTheShopAndComesBackToConsentUnlessBought() {
        SplashActivity splash = start();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(getMainLooper()).idle();
        // The shop is opened for a result; receiveResult below answers it by passing back this
        // same intent.
        ShadowActivity.IntentForResult shop = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ShoppingActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertEquals(98, shop.requestCode);
        assertTrue(shop.intent.getBooleanExtra("arg_add_free_consent", false));

        ShadowAlertDialog.reset();
        // Dialogs and started intents are reset first, so the checks below can only reflect what
        // the cancelled result caused.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(splash).receiveResult(shop.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(splash).receiveResult(shop.intent, Activity.RESULT_OK, null);
        // No idle follows, so Home must be started inside the result callback itself.
        assertOpened(HomeActivity.class, splash);
    }
}
