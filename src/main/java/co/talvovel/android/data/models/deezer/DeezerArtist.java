/*
 * Gson model of an artist that keeps only its name, which is null if the key is absent.
 */
package co.talvovel.android.data.models.deezer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeezerArtist {

    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
