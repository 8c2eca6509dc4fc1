package app.mediaviewer;

/**
 * This string must match the real ViewModel's package and class name, or the key will not match
 * it.
 */
public final class PostVideoPlayerViewModelClassName {
    // ViewModel key: the qualified name of the ViewModel class
    public static String getClassName() {
        return "uk.co.valroro.domain.video.PostVideoPlayerViewModel";
    }
}
