/*
 * Gson-mapped song record: each field takes the JSON key named in its SerializedName, with nested
 * artist and album objects mapped into DeezerArtist and DeezerAlbum. Keys missing from the JSON
 * leave fields at Java defaults, such as 0 for id and duration and null for strings.
 */
package co.talvovel.android.data.models.deezer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeezerSong {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("explicit_lyrics")
    private boolean isExplicitLyrics;

    @Expose
    @SerializedName("title")
    private String title;

    @SerializedName("duration")
    private int duration;

    @Expose
    @SerializedName("preview")
    private String previewUrl;

    /**
     * Kept as the raw integer from the JSON, with no conversion to a flag.
     */
    @Expose
    @SerializedName("explicit_content_cover")
    private int explicitCover;

    @Expose
    @SerializedName("explicit_content_lyrics")
    private int explicitLyrics;

    @Expose
    @SerializedName("artist")
    private DeezerArtist artist;

    @Expose
    @SerializedName("album")
    private DeezerAlbum album;

    public DeezerSong() {
    }

    public DeezerAlbum getAlbum() {
        return album;
    }

    public DeezerArtist getArtist() {
        return artist;
    }

    public int getDuration() {
        return duration;
    }

    public int getExplicitCover() {
        return explicitCover;
    }

    public int getExplicitLyrics() {
        return explicitLyrics;
    }

    public long getId() {
        return id;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExplicitLyrics() {
        return isExplicitLyrics;
    }

    public void setAlbum(DeezerAlbum album) {
        this.album = album;
    }

    public void setArtist(DeezerArtist artist) {
        this.artist = artist;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExplicitCover(int explicitCover) {
        this.explicitCover = explicitCover;
    }

    /**
     * This boolean overload writes isExplicitLyrics, the explicit_lyrics key, while the int
     * overload below writes the separate explicit_content_lyrics value.
     */
    public void setExplicitLyrics(boolean explicitLyrics) {
        isExplicitLyrics = explicitLyrics;
    }

    public void setExplicitLyrics(int explicitLyrics) {
        this.explicitLyrics = explicitLyrics;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
