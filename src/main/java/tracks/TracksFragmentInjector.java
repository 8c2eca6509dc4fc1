/*
 * Declares the one inject call through which a component fills MusicTrackFragment's fields.
 */
package tracks;

import uk.co.valroro.domain.music.trackview.MusicTrackFragment;

/**
 * Implemented by the fragment component, and reached through generatedComponent() with a cast.
 */
public interface TracksFragmentInjector {

    void inject(MusicTrackFragment fragment);

}
