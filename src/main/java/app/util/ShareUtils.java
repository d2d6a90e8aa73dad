/*
 * Shares a recorded video file with other apps. Each path turns the file into a content Uri
 * through the app's FileProvider authority, attaches it as EXTRA_STREAM with a subject and text
 * from resources, and grants the receiver read access. With a valid path, shareVideo and
 * shareVideoWithChooser show the system chooser. shareVideoTo routes by tag to a mail intent or a
 * single target package, and falls back to the chooser when no activity handles the intent. Every
 * public method returns silently when FileUtils.isValidPath rejects the path.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import co.talvovel.android.R;

import java.io.File;

public class ShareUtils {

    /**
     * Maps a share tag to the package the intent is limited to; an unknown tag gives an empty
     * string.
     */
    private static String getSharePackage(String tag) {
        switch (tag) {
            case "at_messenger":    return "com.facebook.orca";
            case "at_whatsapp":     return "com.whatsapp";
            case "at_facebook":     return "com.facebook.katana";
            case "at_twitter":      return "com.twitter.android";
            case "at_youtube":      return "com.google.android.youtube";
            case "at_instagram":    return "com.instagram.android";
            default:                return "";
        }
    }

    public static void shareVideo(Context context, String videoPath) {
        if(!FileUtils.isValidPath(videoPath)) return;

        //noinspection ConstantConditions
        Uri fileUri = FileProvider.getUriForFile(context,
                "co.talvovel.android.provider", new File(videoPath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.share_msg_video_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.share_msg_video_text));
        // Without this flag the receiving app could not open the content Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(Intent.createChooser(shareIntent,
                context.getString(R.string.share_msg_video_title)));
    }

    public static void shareVideoTo(Activity activity, String videoPath, String tag) {
        if(!FileUtils.isValidPath(videoPath)) return;

        Uri fileUri = FileProvider.getUriForFile(activity,
                "co.talvovel.android.provider", new File(videoPath));

        // tag must not be null, since equals is called on it.
        if (tag.equals("at_default") || tag.equals("at_all")) {
            shareVideoWithChooser(activity, videoPath);
        } else if(tag.equals("at_mail")) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // message/rfc822 narrows the matching apps to those that handle email messages.
                shareIntent.setType("message/rfc822");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getString(R.string.share_msg_video_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        activity.getString(R.string.share_msg_video_text));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                activity.startActivity(shareIntent);
            } catch (ActivityNotFoundException e){
                e.printStackTrace();
                shareVideoWithChooser(activity, videoPath);
            }
        } else {
            String packageName = getSharePackage(tag);
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getString(R.string.share_msg_video_subject));
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        activity.getString(R.string.share_msg_video_text));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // Limits resolution to that one app. If it is not installed, startActivity throws
                // ActivityNotFoundException and the catch falls back to the chooser.
                shareIntent.setPackage(packageName);
                activity.startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                shareVideoWithChooser(activity, videoPath);
            }
        }
    }

    /**
     * Builds the chooser through ShareCompat.IntentBuilder, and the read-grant flag goes on the
     * chooser intent that createChooserIntent returns.
     */
    public static void shareVideoWithChooser(Activity activity, String videoPath) {
        if(!FileUtils.isValidPath(videoPath)) return;

        //noinspection ConstantConditions
        Uri fileUri = FileProvider.getUriForFile(activity,
                "co.talvovel.android.provider", new File(videoPath));
        activity.startActivity(ShareCompat.IntentBuilder.from(activity)
                .setType("video/*")
                .setSubject(activity.getString(R.string.share_msg_video_subject))
                .setText(activity.getString(R.string.share_msg_video_text))
                .setStream(fileUri)
                .setChooserTitle(activity.getString(R.string.share_msg_video_title))
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

}
