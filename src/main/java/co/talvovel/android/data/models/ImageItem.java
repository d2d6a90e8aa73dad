/*
 * Mutable bean for one bar image, with plain getters and setters and no checks; its strings stay
 * null and its flags stay false until a caller sets them.
 */
package co.talvovel.android.data.models;

/**
 * An image of the emoji bar: its link for download, and its local path once it is on disk.
 */
public class ImageItem {

    private String id;
    private String name;
    private String imageLink;
    /**
     * Null until the image is on disk and a caller stores its path here.
     */
    private String imagePath;
    /**
     * Selection flag; nothing in this class keeps only one item of a list selected.
     */
    private boolean selected;
    private boolean downloading;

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

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
