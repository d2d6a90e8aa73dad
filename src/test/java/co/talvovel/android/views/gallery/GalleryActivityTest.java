/*
 * Exercises the gallery screen against an in-memory media store: a SQLite-backed provider
 * registered under the "media" authority receives the rows FileUtils.insertVideo writes and
 * answers the activity's queries. The first test registers one video in the app's public Movies
 * folder and one elsewhere, expects only the first to be listed, then plays, shares and deletes it
 * and checks that the file, the row and the list all reflect the delete. The second test registers
 * no provider and expects an empty list with the empty message shown.
 */
package co.talvovel.android.views.gallery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.util.FileUtils;
import co.talvovel.android.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** The device's media store: one table of videos. */
    public static class MediaProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database, so its rows last only as long
         * as this provider.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // SQLite accepts untyped columns, so whatever values the inserts supply are stored as
            // given.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title, mime_type, _display_name, _data, date_modified, date_added, datetaken)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The URI and grouping are ignored, so every query to this authority reads the one
            // table.
            return db.query("video", columns, where, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Returns the new row id appended to the request URI; a failed insert makes db.insert
            // return -1, which is appended instead.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }
        @Override public int delete(Uri uri, String where, String[] args) {
            return db.delete("video", where, args);
        }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
        @Override public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Creates an empty file at the public video path for this name and registers it, returning the
     * path so the test can later check that it was deleted.
     */
    private static String saveVideo(Context context, String name) throws Exception {
        String path = FileUtils.getPublicVideoPath(name);
        new File(path).createNewFile();
        FileUtils.insertVideo(context, name, path);
        return path;
    }

    @Test
    public void listsSavedVideosAndPlaysSharesAndDeletesOne() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // as on a device, the public Movies folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        Context context = RuntimeEnvironment.getApplication();
        String path = saveVideo(context, "VID_1");
        // A row whose file lies outside the app's folder; the list count of one below shows the
        // gallery leaves it out.
        FileUtils.insertVideo(context, "other app", "/sdcard/DCIM/Camera/other.mp4");

        GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
        // Runs queued main-thread work so any loading the activity posted finishes before the list
        // is read.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.gallery_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The first child is the single listed row, used for all three clicks below.
        View row = list.getChildAt(0);

        row.performClick();
        // Tapping the row must start a view intent on a content URI, not a file path.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content", play.getData().getScheme());

        row.findViewById(R.id.video_share_btn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser, whose wrapped EXTRA_INTENT carries the send action.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // One delete must empty the adapter, remove the file, show the empty text and remove the
        // media-store row, all checked below.
        row.findViewById(R.id.video_delete_btn).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(new File(path).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_empty_text).getVisibility());
        // Queries the provider by file path, so a zero count shows the row itself was deleted, not
        // just hidden from the list.
        try (Cursor rows = context.getContentResolver().query(Uri.parse("content://media/external/video/media"), null, "_data = ?", new String[]{path}, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void withoutSavedVideosShowsTheEmptyMessage() {
        // No provider is registered in this test, so the gallery finds nothing and must show its
        // empty message.
        GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.gallery_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_empty_text).getVisibility());
    }
}
