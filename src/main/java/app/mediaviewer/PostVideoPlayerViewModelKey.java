package app.mediaviewer;

public final class PostVideoPlayerViewModelKey implements if_.a_2 {
    /**
     * The key is derived from the class name string, so renaming or moving the class changes the
     * key.
     */
    public static String get() {
        return ce.b_2.c(PostVideoPlayerViewModelClassName.getClassName());
    }
}
