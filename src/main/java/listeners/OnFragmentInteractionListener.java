package listeners;

import co.talvovel.android.data.models.MusicItem;
import co.talvovel.android.views.musicselect.MusicSource;

/**
 * What the collection tab asks of its host: a track was picked.
 */
public interface OnFragmentInteractionListener {
    void onMusicItemSelected(MusicItem item, MusicSource source);
}
