package co.talvovel.android.data.models;

/**
 * A saved video of the gallery; date holds the formatted date it was saved.
 */
public class VideoItem {

    private String id;
    private String name;
    private String date;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
