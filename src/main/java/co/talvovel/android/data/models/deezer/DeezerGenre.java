package co.talvovel.android.data.models.deezer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A genre chip of the music collection; its id is the id of the genre's playlist.
 */
public class DeezerGenre {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("art_link")
    private String artLink;

    public DeezerGenre(long id, String name, String artLink) {
        this.id = id;
        this.name = name;
        this.artLink = artLink;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtLink() {
        return artLink;
    }
}
