/*
 * Gson holder of the playlist array; a missing key leaves the initial empty list.
 */
package co.talvovel.android.data.models.deezer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The country playlists of remote config "music_country_cat_list": {"playlist": [...]}.
 */
public class DeezerCountryHolder {

    @Expose
    @SerializedName("playlist")
    private ArrayList<DeezerCountryPlaylist> playlist = new ArrayList<>();

    /**
     * Returns the holder's own list, so changes to it change the holder.
     */
    public ArrayList<DeezerCountryPlaylist> getPlaylist() {
        return playlist;
    }
}
