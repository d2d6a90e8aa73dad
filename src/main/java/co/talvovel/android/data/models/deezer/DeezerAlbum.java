/*
 * Gson model of an album that keeps only the URL under the cover_medium key.
 */
package co.talvovel.android.data.models.deezer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeezerAlbum {

    @Expose
    @SerializedName("cover_medium")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
