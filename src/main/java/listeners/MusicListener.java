package listeners;

import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.musicselect.MusicSource;

/**
 * The music picker's host: both tabs hand it the picked track, and the my-music tab tells it when
 * its list changed under the preview. The collection tab's onMusicItemSelected is the same call.
 */
public interface MusicListener extends OnFragmentInteractionListener {
    void onMusicSelected(MusicItem item, MusicSource source);

    void onPreviewReset();

    @Override
    default void onMusicItemSelected(MusicItem item, MusicSource source) {
        onMusicSelected(item, source);
    }
}
