package app.mediaviewer;

import app.nav.MemberViewHolder;

import ui.AnalyticsEvents;

import uk.co.valroro.domain.video.PostVideoPlayerFragment;

/**
 * Each method sets one field directly; none checks for null, and the order of the calls does not
 * matter.
 */
public final class PostVideoPlayerFragmentInjector {

    public static void injectFirstDependency(final PostVideoPlayerFragment _fragment, final PlayerFactory _playerFactory) {
        _fragment.playerFactory = _playerFactory;
    }

    public static void injectSecondDependency(final PostVideoPlayerFragment _fragment, final PlanDto _dto) {
        _fragment.planDto = _dto;
    }

    public static void injectThirdDependency(final PostVideoPlayerFragment _fragment, final MemberViewHolder _memberViewHolder) {
        _fragment.memberViewHolder = _memberViewHolder;
    }

    public static void injectFourthDependency(final PostVideoPlayerFragment _fragment, final AnalyticsEvents _analyticsEvents) {
        _fragment.analyticsEvents = _analyticsEvents;
    }

}
