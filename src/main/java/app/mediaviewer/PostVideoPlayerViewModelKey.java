/*
 * Returns the PostVideoPlayerViewModel class name as a key, throwing if it is null.
 */
package app.mediaviewer;

public final class PostVideoPlayerViewModelKey {
    public static String get() {
        return dagger.internal.Preconditions.checkNotNullFromProvides(PostVideoPlayerViewModelClassName.getClassName());
    }
}
