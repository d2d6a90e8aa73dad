/*
 * Loads images into bitmaps with Glide and copies an image Uri's bytes into the device's DCIM
 * gallery. On Android 10 (Q) and later the copy goes through MediaStore, and before that it goes
 * to a file in the public DCIM directory. Both methods swallow failures: loadBitmap returns null,
 * and saveImageToGallery prints the stack trace and shows no toast.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import co.talvovel.android.R;

import com.bumptech.glide.Glide;

import kotlin.io.ByteStreamsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public final class ImageSaver {
    public static final ImageSaver INSTANCE = new ImageSaver();

    /**
     * submit(width, height).get() blocks the calling thread until Glide finishes, and
     * disallowHardwareConfig keeps the bitmap's pixels readable by software. A null context or any
     * load failure gives null.
     */
    public final Bitmap loadBitmap(Context context, Uri imageUri, int width, int height) {
        if(context == null) return null;
        try {
            return Glide.with(context).asBitmap().load(imageUri).disallowHardwareConfig()
                    .submit(width, height).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void saveImageToGallery(Context context, Uri imageUri, String fileName) {
        if(imageUri == null) {
            return;
        }

        try {
            OutputStream fos;
            // From Q on, a MediaStore row is inserted with the name, JPEG type and a relative path
            // under DCIM, and the bytes are written through the returned Uri. requireNonNull turns
            // a failed insert into an exception that the catch below absorbs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                String filePathname = Environment.DIRECTORY_DCIM + "/Toongram";
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, filePathname);
                Uri fileUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(fileUri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).toString();
                File file = new File(imagesDir);
                if(!file.exists()){
                    file.mkdir();
                }
                // Only this path appends ".jpg"; on Q and later the display name is used as given
                // and the MIME type is set separately.
                File image = new File(imagesDir, fileName + ".jpg");
                fos = new FileOutputStream(image);
            }

            if(fos != null) {
                InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
                if(inputStream != null) {
                    // Copies in 8192-byte chunks. If the source cannot be opened, the destination
                    // is still closed and the toast still shown.
                    ByteStreamsKt.copyTo(inputStream, fos, 8192);
                    inputStream.close();
                }
                fos.close();

                Toast.makeText(context, R.string.image_saved, Toast.LENGTH_LONG).show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private ImageSaver() {}
}
