/*
 * Serializable model of one music track, holding identity, title, mood, artist and album details,
 * remote and stream URLs, a local file path, and explicit and downloading flags. Constructors fill
 * only id, name, mood, remote URL, artist and optionally album art; streamUrl, path, albumId and
 * both flags are set afterward through setters. Whether the track exists locally is derived from
 * path rather than stored.
 */
package co.talvovel.android.data.models;

import app.util.GeneralUtils;

import java.io.Serializable;

public class MusicItem implements Serializable {

    /**
     * These defaults apply under every constructor: isExplicit false and id "1", though the two
     * argument-taking constructors overwrite id with the caller's value.
     */
    private boolean isExplicit = false;
    private String id = "1";
    private String name;
    private String mood;
    private String remoteUrl;
    /**
     * No constructor sets this; it stays null until setStreamUrl is called.
     */
    private String streamUrl;
    private String artistName;
    private String albumArtURL;
    private String path;
    private String albumId;
    /**
     * No constructor sets this; it starts false until setDownloading is called.
     */
    private boolean isDownloading;

    public MusicItem() {
    }

    public MusicItem(String id, String name, String mood, String remoteUrl, String artistName) {
        this.id = id;
        this.name = name;
        this.mood = mood;
        this.remoteUrl = remoteUrl;
        this.artistName = artistName;
    }

    public MusicItem(String id, String name, String mood, String remoteUrl, String artistName, String albumArtURL) {
        this.id = id;
        this.name = name;
        this.mood = mood;
        this.remoteUrl = remoteUrl;
        this.artistName = artistName;
        this.albumArtURL = albumArtURL;
    }

    public String getAlbumArtURL() {
        return albumArtURL;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getId() {
        return id;
    }

    public String getMood() {
        return mood;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public boolean isExplicit() {
        return isExplicit;
    }

    /**
     * True exactly when GeneralUtils.isNotEmpty accepts path, so a new item with no path reports
     * false until setPath gives it one.
     */
    public boolean isLocalAvailable() {
        return GeneralUtils.isNotEmpty(path);
    }

    public void setAlbumArtURL(String albumArtURL) {
        this.albumArtURL = albumArtURL;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public void setExplicit(boolean explicit) {
        isExplicit = explicit;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
}
