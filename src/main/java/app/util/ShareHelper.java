/*
 * Shares an image Uri either straight to one target app or through a system chooser. share is the
 * entry point: a null activity does nothing, and AppTypes.usesChooser picks the route. The direct
 * route falls back to the chooser when no activity handles its target package. The singleton
 * INSTANCE holds no state.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.app.ShareCompat;

import co.talvovel.android.R;

import sharing.AppTypes;

import java.util.Iterator;
import java.util.List;

public final class ShareHelper {
    public static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    /**
     * Only the two known app-type keys map to package names; any other value, null included, gives
     * "" because equals is called on the literal.
     */
    private final String resolvePackage(String appType) {
        return "at_instagram".equals(appType) ? "com.instagram.android" : "at_facebook".equals(appType) ? "com.facebook.katana" : "";
    }

    private final void shareWithChooser(Activity activity, Uri uri) {
        // A null Uri returns at once without opening anything.
        if (uri == null) {
            return;
        }
        try {
            Intent chooserIntent = new ShareCompat.IntentBuilder(activity).setType("image/*").setText(activity.getString(R.string.share_image_message, activity.getString(R.string.app_name), "http://link.example/app")).setStream(uri).setChooserTitle(activity.getString(R.string.share_toon)).createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Read permission is granted to each package the chooser-intent query resolves, in
            // addition to the flag set on the intent; any exception in this block is printed and
            // swallowed.
            List<ResolveInfo> queryIntentActivities = activity.getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            Iterator<ResolveInfo> iterator = queryIntentActivities.iterator();
            while (iterator.hasNext()) {
                activity.grantUriPermission(iterator.next().activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static /* synthetic */ void shareWithDefaults(ShareHelper shareHelper, Activity activity, Uri uri, String appType, int defaultMask, Object marker) {
        // When the bit with value 4 is set in defaultMask, appType is replaced with "" before
        // delegating to share; other bits have no effect.
        if ((defaultMask & 4) != 0) {
            appType = "";
        }
        shareHelper.share(activity, uri, appType);
    }

    private final void shareToApp(Activity activity, Uri uri, String appType) {
        String packageName = resolvePackage(appType);
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_image_message, activity.getString(R.string.app_name), "http://link.example/app"));
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_image_text));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage(packageName);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            shareWithChooser(activity, uri);
        }
    }

    public final void share(Activity activity, Uri uri, String appType) {
        if (activity == null) {
            return;
        }
        if (AppTypes.usesChooser(appType)) {
            shareWithChooser(activity, uri);
        } else {
            shareToApp(activity, uri, appType);
        }
    }
}
