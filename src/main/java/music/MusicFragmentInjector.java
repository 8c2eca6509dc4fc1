/*
 * Lets the fragment component fill the injected fields of a MusicAlbumsFragment.
 */
package music;

import uk.co.valroro.domain.music.albums.MusicAlbumsFragment;

/**
 * Implemented by the fragment component, and reached through generatedComponent() with a cast.
 */
public interface MusicFragmentInjector {

    void inject(MusicAlbumsFragment fragment);

}
