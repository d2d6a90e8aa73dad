/*
 * Firebase Cloud Messaging service that turns incoming messages into a system notification opening
 * HomeActivity, and reacts to token refreshes. A data payload with nType "normal" supplies title
 * and body from nTitle and nBody; with no nType, the notification payload's title and body are
 * used instead; any other nType shows nothing. Every notification uses id 0 on the "default"
 * channel, so a new one replaces the previous one.
 */
package co.talvovel.android.service.fcm_notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import co.talvovel.android.R;
import co.talvovel.android.views.home.HomeActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.GeneralUtils;

import java.util.Map;

import app.media.Logger;
import prefs.Preferences;

public class SMFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void showNotification(String title, String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        // Request code 0 with FLAG_ONE_SHOT lets the intent fire once; Android 12 and later
        // require a mutability flag, so FLAG_IMMUTABLE is added only there.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0));

        String notificationTitle = title;
        // A title that GeneralUtils.isNotEmpty rejects falls back to the fixed app name.
        if (!GeneralUtils.isNotEmpty(title)) {
            notificationTitle = "Beatframe";
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The pattern passed to setVibrate alternates wait and vibrate durations in milliseconds,
        // starting with a 300 ms wait.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setContentTitle(notificationTitle)
                        .setSmallIcon(R.drawable.ic_app_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{300, 300, 300, 300, 300})
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later a notification posted to a channel that does not exist is
        // dropped, so the channel is created once before the first notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("default") == null) {
            notificationManager.createNotificationChannel(new NotificationChannel("default",
                    getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.log(TAG, "From: " + remoteMessage.getFrom());

        Logger.log(TAG, "Notification Message Body: " + remoteMessage.getData().toString());

        try {
            Map<String, String> data = remoteMessage.getData();
            String nType = data.get("nType");
            if (GeneralUtils.isNotEmpty(nType)) {
                if (nType.equals("normal")) {
                    showNotification(data.get("nTitle"), data.get("nBody"));
                }
            } else {
                // Reached when nType is absent or empty; a message with no notification payload
                // makes getNotification return null here, and the resulting exception is swallowed
                // below, so nothing is shown.
                Logger.log(TAG, "Message:  " + remoteMessage.getNotification().getBody());
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }

        } catch (Exception e) {
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Only records false under last_fcm_token_refresh in the AppInfo preferences; the token
        // value itself is not saved here.
        if (GeneralUtils.isNotEmpty(token)) {
            SharedPreferences appPrefs = getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
            Preferences.of(appPrefs).putBoolean("last_fcm_token_refresh", false);
        }
    }
}
