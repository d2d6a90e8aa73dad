package co.talvovel.android.data.models;

/**
 * A saved video of the gallery; duration holds the formatted date it was saved.
 */
public class VideoItem {

    private String id;
    private String name;
    private String duration;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
