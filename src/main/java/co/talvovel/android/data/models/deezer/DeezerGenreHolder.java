/*
 * Gson holder of the genre array; a missing key leaves the initial empty list.
 */
package co.talvovel.android.data.models.deezer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The genres of remote config "music_cat_list": {"list": [DeezerGenre...]}.
 */
public class DeezerGenreHolder {

    @Expose
    @SerializedName("list")
    private ArrayList<DeezerGenre> list = new ArrayList<>();

    /**
     * Hands out the holder's own list, typed as List, not a copy.
     */
    public List<DeezerGenre> getList() {
        return list;
    }
}
