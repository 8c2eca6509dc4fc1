/*
 * Entry point that BaseMediaViewActivity casts its component to for injection.
 */
package app.mediaviewer;

import uk.co.valroro.domain.video.MediaViewActivity;

public interface MediaViewActivityInjector {
    void injectMediaViewActivity(MediaViewActivity _activity);
}
