/*
 * Opens the preview screen with four extras, including a MusicItem named Song. It checks that the
 * VideoView plays the given path in a loop and that Use Video forwards every extra unchanged to
 * the share screen. Cancel only has to finish the activity.
 */
package co.talvovel.android.views.videopreview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.talvovel.android.R;
import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.share.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    private VideoPreviewActivity start() {
        MusicItem music = new MusicItem();
        music.setName("Song");
        // The extras use the keys the forwarded intent is read with, so each value can be compared
        // one by one after Use Video.
        Intent intent = new Intent().putExtra("output_path", "/rec.mp4").putExtra("effect_type", "None")
                .putExtra("record_mode", "sel_trim_video").putExtra("music_item", music);
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loopsTheVideoAndUseVideoOpensShareWithTheSameExtras() {
        VideoPreviewActivity activity = start();
        VideoView video = activity.findViewById(R.id.media_player);
        assertEquals("/rec.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Pausing first means isPlaying can be true afterwards only if the completion listener
        // restarted playback.
        video.pause(); // the clip ends: completion starts it again
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isPlaying());

        activity.findViewById(R.id.use_video_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/rec.mp4", next.getStringExtra("output_path"));
        assertEquals("None", next.getStringExtra("effect_type"));
        assertEquals("sel_trim_video", next.getStringExtra("record_mode"));
        // The MusicItem travels as a Serializable extra, so its name is read back from the
        // forwarded copy.
        assertEquals("Song", ((MusicItem) next.getSerializableExtra("music_item")).getName());
    }

    @Test
    public void cancelFinishes() {
        VideoPreviewActivity activity = start();
        activity.findViewById(R.id.cancel_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
