/*
 * Checks the music picker screen end to end under Robolectric, against a local MusicApiServer for
 * the online lists and the device MediaStore for the My Music tab. Each test builds a fresh
 * activity through start(), then drives it with clicks, search queries and touches, and polls the
 * main looper with await until the lists or labels show the expected texts. The list texts come
 * from whichever tab fragment page() finds, read row by row through rows() and row(). A confirmed
 * pick is read back from the finishing activity's result intent, and ffprobe checks that the
 * returned clip lasts 30 s. Device audio is made by ffmpeg as a 45 s sine, matching the 45000 ms
 * every MediaPlayer source reports.
 */
package co.talvovel.android.views.musicselect;

import static android.os.Looper.getMainLooper;
import static co.talvovel.android.TestTools.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import collection.MusicCollectionFragment;
import mymusic.MyMusicFragment;
import musicapi.MusicApiServer;

/** The music picker on the music API's stand-in; MediaPlayer is Robolectric's, clips are cut by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w360dp-h1200dp")
public class MusicSelectActivityTest {

    /**
     * The default playlist in its expected order; await compares with equals, so a missing, extra
     * or reordered title keeps polling until the assertion fails.
     */
    private static final List<String> TOP_HITS = List.of("Morning Run", "City Lights", "Paper Planes Again",
            "Loud Night", "Golden Hour", "Neon Heart");
    /**
     * Replaced by every start() call; collection(), myMusic(), icon() and awaitResult() all read
     * it, so start() must run before any of them.
     */
    private MusicSelectActivity activity;

    @Before
    public void setUp() throws Exception {
        // Restarted before every test so that the requests the activity makes in start() have a
        // server to answer them.
        MusicApiServer.start();
        // Every data source handed to Robolectric's MediaPlayer reports 45000 ms, so a preview can
        // play and a 30 s range fits inside a track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(45000, 0));
    }

    @Test
    public void collectionListsGenresAndDefaultPlaylist_genreTapLoadsItsPlaylist() throws Exception {
        start();
        // The playlist arrives on another thread, so the test polls rather than reading the list
        // right after setup.
        await(() -> rows(collection(), R.id.music_select_recycler_view, R.id.music_name).equals(TOP_HITS));
        // No location is granted here, so the genre row starts with Top Hits rather than a country
        // list.
        assertEquals(List.of("Top Hits", "Pop", "Rock", "Chill"), rows(collection(), R.id.music_genre_recycler_view, R.id.genre_name));
        assertEquals(List.of("The Pacers", "Nova Bloom"), rows(collection(), R.id.music_select_recycler_view, R.id.artist_name).subList(0, 2));
        // Index 3 of TOP_HITS is Loud Night, the one track flagged explicit; index 0, Morning Run,
        // is not.
        assertEquals(View.VISIBLE, row(collection(), 3).findViewById(R.id.explicit_indicator).getVisibility());
        assertEquals(View.GONE, row(collection(), 0).findViewById(R.id.explicit_indicator).getVisibility());

        ((RecyclerView) collection().findViewById(R.id.music_genre_recycler_view)).getChildAt(2).performClick();
        // The third genre, Rock, loads its own playlist, which replaces the rows once its request
        // returns.
        await(() -> rows(collection(), R.id.music_select_recycler_view, R.id.music_name)
                .equals(List.of("Loud Night", "Stone Road", "Thunder Call")));
    }

    @Test
    public void searchShowsMatches_emptyQueryRestoresPlaylistWithoutRequest() throws Exception {
        start();
        await(() -> rows(collection(), R.id.music_select_recycler_view, R.id.music_name).equals(TOP_HITS));
        // Index 5 is Neon Heart, the last of the six rows.
        row(collection(), 5).performClick();
        TextView name = activity.findViewById(R.id.music_selected_name);
        await(() -> name.getText().toString().equals("Neon Heart"));
        SearchView search = collection().findViewById(R.id.search_view);
        // An upper-case query submitted with true still finds both tracks by The Pacers.
        search.setQuery("PACERS", true);
        await(() -> rows(collection(), R.id.music_select_recycler_view, R.id.music_name).equals(List.of("Morning Run", "Neon Heart")));
        // Next steps through the list now on screen: from Neon Heart, the second of the two
        // matches, it comes to Morning Run.
        activity.findViewById(R.id.music_action_next_btn).performClick();
        await(() -> name.getText().toString().equals("Morning Run"));

        // The empty query is not submitted, and the progress bar is still hidden straight after,
        // so clearing the search starts no request.
        search.setQuery("", false);
        assertEquals(View.GONE, collection().findViewById(R.id.collection_progress_bar).getVisibility());
        // Only the main looper runs here, with no await, so the full playlist has to come back
        // from what was already loaded.
        shadowOf(getMainLooper()).idle();
        assertEquals(TOP_HITS, rows(collection(), R.id.music_select_recycler_view, R.id.music_name));
    }

    @Test
    public void countryPlaylistComesFirstOnceLocationIsGranted() throws Exception {
        start();
        // The consent dialog is shown by setup itself; its positive button leads to the runtime
        // permission request.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // Robolectric grants nothing on its own, so the permission is granted and its result is
        // then handed to the activity by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Once the location is granted, a country playlist is loaded and shown in place of the
        // default one.
        await(() -> rows(collection(), R.id.music_select_recycler_view, R.id.music_name)
                .equals(List.of("Highway Song", "Morning Run", "Stone Road")));
        // Under the en-rUS qualifiers set in @Config, that country playlist heads the genre row as
        // Top USA.
        assertEquals("Top USA", rows(collection(), R.id.music_genre_recycler_view, R.id.genre_name).get(0));
    }

    @Test
    public void previewPlaysPausesStepsAndStopsOnTabChange() throws Exception {
        start();
        await(() -> rows(collection(), R.id.music_select_recycler_view, R.id.music_name).equals(TOP_HITS));
        row(collection(), 0).performClick();
        TextView name = activity.findViewById(R.id.music_selected_name);
        View play = activity.findViewById(R.id.music_action_play_pause_btn);
        // Tapping a row starts the preview: the pause icon means it is playing, and the confirm
        // button appears once a track is chosen.
        await(() -> icon() == R.drawable.ic_pause && activity.findViewById(R.id.music_selection_fab).isShown());
        assertEquals("Morning Run", name.getText().toString());
        assertEquals(View.VISIBLE, play.getVisibility());

        // Each tap toggles the icon right away, with no looper run in between.
        play.performClick();
        assertEquals(R.drawable.ic_play, icon());
        play.performClick();
        assertEquals(R.drawable.ic_pause, icon());
        // Next and previous switch tracks and keep playing, so the pause icon is shown again after
        // each step.
        activity.findViewById(R.id.music_action_next_btn).performClick();
        await(() -> icon() == R.drawable.ic_pause && name.getText().toString().equals("City Lights"));
        activity.findViewById(R.id.music_action_prev_btn).performClick();
        await(() -> icon() == R.drawable.ic_pause && name.getText().toString().equals("Morning Run"));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Moving the pager to its second page, My Music, hides the preview bar and pauses
        // playback.
        await(() -> activity.findViewById(R.id.music_selection_preview_container).getVisibility() == View.GONE);
        assertEquals(R.drawable.ic_play, icon());
    }

    @Test
    public void confirmReturnsThirtySecondClipOfCollectionTrack() throws Exception {
        start();
        await(() -> rows(collection(), R.id.music_select_recycler_view, R.id.music_name).equals(TOP_HITS));
        row(collection(), 1).performClick();
        await(() -> activity.findViewById(R.id.music_selection_fab).isShown());
        // The confirm button finishes the picker; a track from the online collection comes back
        // with the force-update extra false.
        activity.findViewById(R.id.music_selection_fab).performClick();

        MusicItem item = awaitResult(false);
        assertEquals("City Lights", item.getName());
    }

    @Test
    public void myMusicListsDeviceAudio_searchesAndCutsFromChosenStart() throws Exception {
        // A 45 s file, the same length the MediaPlayer provider reports, so its range can move 10
        // s and still hold 30 s.
        File song = ffmpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3"), 45);
        // Beta is inserted before Alpha, yet the list expects Alpha first, so the tab orders by
        // name rather than by insertion.
        addAudio("Beta Tune.mp3", "You", song);
        addAudio("Alpha Song.mp3", "Me", song);
        // Granted before start() so the tab can query MediaStore as soon as it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        start();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        await(() -> rows(myMusic(), R.id.my_music_recycler_view, R.id.music_name).equals(List.of("Alpha Song.mp3", "Beta Tune.mp3")));
        SearchView search = myMusic().findViewById(R.id.my_music_search_view);
        // A lower-case part of the name is enough to match Beta Tune.mp3.
        search.setQuery("bet", false);
        await(() -> rows(myMusic(), R.id.my_music_recycler_view, R.id.music_name).equals(List.of("Beta Tune.mp3")));
        search.setQuery("", false);
        await(() -> rows(myMusic(), R.id.my_music_recycler_view, R.id.music_name).size() == 2);

        row(myMusic(), 0).performClick();
        TextView range = activity.findViewById(R.id.music_selection_range_info_text);
        await(() -> activity.findViewById(R.id.music_selection_fab).isShown());
        // A new track's range starts at 0 s and spans 30 s of its 45 s.
        assertEquals(activity.getString(R.string.music_select_msg_selected_range, "00:00", "00:30"), range.getText().toString());
        // Next moves from Alpha, the first row, to Beta Tune.mp3.
        activity.findViewById(R.id.music_action_next_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Beta Tune.mp3", ((TextView) activity.findViewById(R.id.music_selected_name)).getText().toString());

        View bar = activity.findViewById(R.id.music_range_seekbar);
        // r is half the bar's height; the thumbs travel over width minus 2r, so 10 s lies r + that
        // span × 10/45 from the left; e.g. height 40 and width 400 give 20 + 360 × 10/45 = 100 px.
        float r = bar.getHeight() / 2f, start = r + (bar.getWidth() - 2 * r) * 10 / 45f;
        // The press at r lands on the start thumb at 0 s; moving it one pixel past the 10 s point
        // shifts the whole 30 s window to 10-40 s.
        touch(bar, MotionEvent.ACTION_DOWN, r);
        touch(bar, MotionEvent.ACTION_MOVE, start + 1);
        touch(bar, MotionEvent.ACTION_UP, start + 1);
        assertEquals(activity.getString(R.string.music_select_msg_selected_range, "00:10", "00:40"), range.getText().toString());
        // a listen of 20 s moves playback on, not the range: 10-40 s, a whole 30 s clip
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        activity.findViewById(R.id.music_selection_fab).performClick();

        // A track from the device comes back with the force-update extra true, unlike one from the
        // collection.
        MusicItem item = awaitResult(true);
        assertEquals("Beta Tune.mp3", item.getName());
    }

    @Test
    public void closeReturnsCanceled() {
        start();
        // The toolbar's home item is the close action: it finishes with RESULT_CANCELED.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void destroyingWithTheConsentDialogOpenClosesIt() {
        // setup() already shows the consent dialog.
        ActivityController<MusicSelectActivity> controller = Robolectric.buildActivity(MusicSelectActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Going through pause, stop and destroy must dismiss the dialog, not just leave it showing
        // over a finished activity.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverErrorAndNoConnectionShowTheirToasts() throws Exception {
        // Set before start() so the activity built there sends its requests to the server's base
        // plus a path the server does not serve, which should end in the generic error toast.
        System.setProperty("music.api.url", MusicApiServer.start() + "missing/");
        start();
        await(() -> activity.getString(R.string.error_unknown).equals(ShadowToast.getTextOfLatestToast()));

        int closedPort;
        // Binding to port 0 on loopback takes a free port; the try block closes the socket, so
        // nothing listens there and a connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("music.api.url", "http://127.0.0.1:" + closedPort + "/");
        start();
        await(() -> activity.getString(R.string.error_internet).equals(ShadowToast.getTextOfLatestToast()));
        // The no-connection message is a long toast.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // fragments are ready on return.
        activity = Robolectric.buildActivity(MusicSelectActivity.class).setup().get();
    }

    private View collection() {
        return page(MusicCollectionFragment.class);
    }

    private View myMusic() {
        return page(MyMusicFragment.class);
    }

    /**
     * Returns the view of the first attached fragment of that type; requireView() throws if the
     * fragment has no view yet, and no match at all fails the test.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.requireView();
        }
        throw new AssertionError("no " + type);
    }

    private static View row(View page, int index) {
        // The collection page has music_select_recycler_view and the My Music page does not, so
        // its presence picks the list.
        RecyclerView list = page.findViewById(page.findViewById(R.id.music_select_recycler_view) != null
                ? R.id.music_select_recycler_view : R.id.my_music_recycler_view);
        // A child index, not an adapter position: only rows laid out on screen can be reached.
        return list.getChildAt(index);
    }

    private static List<String> rows(View page, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        ViewGroup list = page.findViewById(listId);
        // A list that is not VISIBLE yields an empty result, so an await on its rows keeps polling
        // while it is hidden.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private int icon() {
        // The resource id the play/pause button's current drawable was created from, as recorded
        // by Robolectric's shadow, which tells play from pause.
        return shadowOf(((android.widget.ImageView) activity.findViewById(R.id.music_action_play_pause_btn)).getDrawable())
                .getCreatedFromResId();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // One event with equal down and event times, at the given x and the view's vertical
        // middle, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /** The result the picker returns: RESULT_OK with the item, whose path is a 30 s clip. */
    private MusicItem awaitResult(boolean forceUpdate) throws Exception {
        // Only a finishing activity has delivered its result, so the test waits for that first.
        await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // The default passed is the opposite of the expected value, so a missing extra fails as
        // well.
        assertEquals(forceUpdate, data.getBooleanExtra("music_force_update", !forceUpdate));
        MusicItem item = (MusicItem) data.getSerializableExtra("music_item");
        // ADTS AAC has no duration field (ffprobe's format duration is a bitrate guess): count its 1024-sample frames
        String[] rateAndFrames = run("ffprobe", "-v", "error", "-count_packets", "-show_entries",
                "stream=sample_rate,nb_read_packets", "-of", "csv=p=0", item.getPath()).trim().split(",");
        // Duration = frames × 1024 / sample rate; e.g. 1292 frames at 44100 Hz give 1322,  008 /
        // 44100 ≈ 29.999 s, within 0.1 of 30.
        assertEquals(30.0, Double.parseDouble(rateAndFrames[1]) * 1024 / Double.parseDouble(rateAndFrames[0]), 0.1);
        return item;
    }

    /** Runs the main looper until the condition holds; the network and ffmpeg answer from their own threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms looper time plus a 20 ms real sleep that lets the other
        // threads finish; after that the final check fails the test.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A track in the device's MediaStore (Robolectric's provider picks its path; the audio is written there). */
    private static void addAudio(String name, String artist, File audio) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.TITLE, name);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The provider fills in the DATA column itself, which the query below reads back as the
        // file path.
        Uri uri = resolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            File path = new File(row.getString(0));
            // The directory the provider names may not exist yet.
            path.getParentFile().mkdirs();
            // Without options, Files.copy fails when the target already exists, so each name can
            // be added only once per run.
            Files.copy(audio.toPath(), path.toPath());
        }
    }

    private static File ffmpeg(File out, int seconds) throws Exception {
        // The lavfi sine source makes a tone of the given length; ffmpeg picks the format from the
        // output file's extension.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=duration=" + seconds, out.getPath());
        return out;
    }
}
