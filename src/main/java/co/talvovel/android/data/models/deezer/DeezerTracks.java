/*
 * Gson-mapped wrapper whose JSON "data" array becomes a list of DeezerSong; the getter returns the
 * stored list itself, so changes a caller makes to it show here.
 */
package co.talvovel.android.data.models.deezer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeezerTracks {

    @Expose
    @SerializedName("data")
    private ArrayList<DeezerSong> musicItems;

    public ArrayList<DeezerSong> getMusicItems() {
        return musicItems;
    }

    public void setMusicItems(ArrayList<DeezerSong> musicItems) {
        this.musicItems = musicItems;
    }
}
