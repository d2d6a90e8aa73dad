/*
 * Checks and requests the runtime permission groups used for camera, audio, storage and coarse
 * location, using the AndroidX ContextCompat and ActivityCompat helpers. Each has-method returns
 * true only when every listed permission is granted, and false for a null context. Each request
 * method does nothing for a null activity; otherwise it asks for all its permissions at once. The
 * outcome arrives in the activity's onRequestPermissionsResult with the given request code, after
 * which the matching has-method can be called again.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

public final class PermissionUtils {
    private PermissionUtils() {}

    public final static boolean hasCameraAndStoragePermissions(Context context) {
        if(context == null) return false;
        // && stops at the first permission not granted, so a denied CAMERA skips the storage
        // checks.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public final static boolean hasLocationPermission(Context context) {
        if(context == null) return false;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same as hasCameraAndStoragePermissions plus RECORD_AUDIO;
     * requestCameraAudioStoragePermissions asks for these same four.
     */
    public final static boolean hasCameraAudioStoragePermissions(Context context) {
        if(context == null) return false;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public final static boolean hasStoragePermissions(Context context) {
        if(context == null) return false;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * RequestCode comes back unchanged in the result callback, so callers use it to tell these
     * requests apart.
     */
    public final static void requestCameraAndStoragePermissions(Activity activity, int RequestCode) {
        if(activity == null) return;
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode);
    }

    public final static void requestCameraAudioStoragePermissions(Activity activity, int RequestCode) {
        if(activity == null) return;
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode);
    }

    public final static void requestStoragePermissions(Activity activity, int RequestCode) {
        if(activity == null) return;
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, RequestCode);
    }
}
