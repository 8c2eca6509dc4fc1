/*
 * Entry point that BaseMediaViewFragment casts its component to when injecting the fragment.
 */
package app.mediaviewer;

public interface VideoFragmentInjector {
    void inject(MediaViewerFragment.RetainedViewerFragment _fragment);
}
