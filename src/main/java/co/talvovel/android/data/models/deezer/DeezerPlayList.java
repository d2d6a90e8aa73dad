/*
 * Gson-mapped playlist whose JSON "tracks" object is read into a DeezerTracks holder; the field
 * stays null when that key is absent.
 */
package co.talvovel.android.data.models.deezer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeezerPlayList {

    @Expose
    @SerializedName("tracks")
    private DeezerTracks deezerTracks;



    public DeezerTracks getDeezerTracks() {
        return deezerTracks;
    }

    public void setDeezerTracks(DeezerTracks deezerTracks) {
        this.deezerTracks = deezerTracks;
    }
}
