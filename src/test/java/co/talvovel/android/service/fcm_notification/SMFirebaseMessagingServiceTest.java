/*
 * Drives the push-message service directly through onMessageReceived and onNewToken and inspects
 * what Robolectric's notification manager recorded. Messages are built from raw Bundle key/value
 * pairs, so the tests can send both the app's own data keys (nType, nTitle, nBody) and gcm.n.*
 * notification-payload keys. JUnit creates a new test instance for each test method, so each test
 * gets a fresh service and manager and the notification count starts at zero.
 */
package co.talvovel.android.service.fcm_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.talvovel.android.views.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SMFirebaseMessagingServiceTest {

    private final SMFirebaseMessagingService service =
            Robolectric.buildService(SMFirebaseMessagingService.class).create().get();
    private final NotificationManager manager =
            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Takes alternating keys and values; an odd count would read past the array end and throw. No
     * arguments gives a message with an empty bundle.
     */
    private static RemoteMessage message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Fails unless exactly one notification was posted, so a duplicate post fails too, then
     * returns that one.
     */
    private Notification shown() {
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void dataMessageShowsANotificationThatOpensHome() {
        service.onMessageReceived(message("nType", "normal", "nTitle", "Sale", "nBody", "New effects"));
        Notification n = shown();
        assertEquals("default", n.getChannelId());
        assertTrue(manager.getNotificationChannel("default") != null);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New effects", n.extras.getString(Notification.EXTRA_TEXT));
        PendingIntent tap = n.contentIntent;
        assertEquals(HomeActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        // Bitwise test that FLAG_IMMUTABLE is among the flags the tap intent was created with.
        assertNotEquals(0, shadowOf(tap).getFlags() & PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void notificationMessageUsesItsPayloadAndAFallbackTitle() {
        // The payload comes only from gcm.n.* keys and carries no title, so the expected title is
        // the service's fallback.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.body", "Hello"));
        Notification n = shown();
        assertEquals("Beatframe", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void otherTypesAndEmptyMessagesShowNothing() {
        service.onMessageReceived(message("nType", "silent", "nTitle", "x"));
        // Neither an unknown nType nor an empty bundle may post anything; one count after both
        // covers the two cases.
        service.onMessageReceived(message());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsNoted() {
        SharedPreferences prefs = service.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
        // An empty token must leave the flag untouched, so the key stays absent.
        service.onNewToken("");
        assertFalse(prefs.contains("last_fcm_token_refresh"));
        // Seeding true first proves that a real token actively writes false, rather than the read
        // falling back to a default.
        prefs.edit().putBoolean("last_fcm_token_refresh", true).commit();
        service.onNewToken("token-1");
        assertFalse(prefs.getBoolean("last_fcm_token_refresh", true));
    }
}
