/*
 * Static helpers that each assign one dependency to a field of a PostVideoPlayerFragment, with no
 * null check. The values are written straight into the fields, so the fragment must expose them as
 * assignable members.
 */
package app.mediaviewer;

import nav.ShareHelper;

import ui.AnalyticsEvents;

import uk.co.valroro.domain.video.PostVideoPlayerFragment;

public final class PostVideoPlayerFragmentInjector {

    public static void injectFirstDependency(final PostVideoPlayerFragment _fragment, final PlayerFactory _playerFactory) {
        _fragment.exoPlayerFactory = _playerFactory;
    }

    public static void injectSecondDependency(final PostVideoPlayerFragment _fragment, final ShareLinker _dto) {
        // The ShareLinker is stored in the field named shareFacebook.
        _fragment.shareFacebook = _dto;
    }

    public static void injectThirdDependency(final PostVideoPlayerFragment _fragment, final ShareHelper _memberViewHolder) {
        _fragment.shareHelper = _memberViewHolder;
    }

    public static void injectFourthDependency(final PostVideoPlayerFragment _fragment, final AnalyticsEvents _analyticsEvents) {
        _fragment.postTracker = _analyticsEvents;
    }

}
