/*
 * Injection method that the component must implement for ArtistLiveStreamChatFragmentBase to cast
 * to it.
 */
package uk.co.valroro.domain.livechat;

public interface ArtistLiveStreamChatInjector {
    void inject(ArtistLiveStreamChatFragment.EntryPoint entryPoint);
}
