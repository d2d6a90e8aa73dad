/*
 * Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper is not served
 * here): only the crop result, the one member of CropImageView that the app uses.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {

    private CropImageView() {
    }

    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image's file. */
        public Uri getUri() {
            return uri;
        }
    }
}
