package app.gallery;

/**
 * Implemented by the activity that hosts a GalleryFragment; the fragment asks nothing of it yet.
 */
public interface GalleryListener {
}
