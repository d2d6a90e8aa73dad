/*
 * Gson model of one country playlist from remote config, read through getters only, with no
 * setters.
 */
package co.talvovel.android.data.models.deezer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country's top playlist; code is the ISO country code.
 */
public class DeezerCountryPlaylist {

    /**
     * A primitive long, so a missing id reads as 0, not null.
     */
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Null when the JSON has no code key.
     */
    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    @Expose
    @SerializedName("art_link")
    private String artLink;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getArtLink() {
        return artLink;
    }
}
