/*
 * Static field setters, one per dependency, that an injector calls to fill a CommentsFragmentV2
 * after it is constructed. Each writes its argument straight into a public field of the instance,
 * with no null check and no return value. The order of calls therefore does not matter, and a
 * repeated call simply overwrites the earlier reference.
 */
package app.injection2;

import app.confirmation.ConfirmedEmailViewModel;

import haptics.HapticEngine;

import app.wall.PostOnWallNavigator;

import paywall.PaywallNavigation;

import uk.co.valroro.disciple.core.deeplink.ButtonNavigation;
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor;
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus;
import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2;
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2;
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache;
import uk.co.valroro.domain.post.CommentsFragmentV2;
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade;

public final class CommentsFragmentV2Injections {

    /**
     * Several setters below are named after something other than what they store, so match them by
     * parameter type rather than by name.
     */
    public static void setAccountRepository(
            final CommentsFragmentV2 instance,
            final AccountRepository accountRepository) {
        instance.accountRepository = accountRepository;
    }

    public static void setAnalyticsEventsFacade(
            final CommentsFragmentV2 instance,
            final AnalyticsEventsFacade analyticsEventsFacade) {
        instance.analyticsEventsFacade = analyticsEventsFacade;
    }

    public static void setAppRepository(
            final CommentsFragmentV2 instance,
            final AppRepository appRepository) {
        instance.appRepository = appRepository;
    }

    public static void setButtonNavigation(
            final CommentsFragmentV2 instance,
            final ButtonNavigation buttonNavigation) {
        instance.buttonNavigation = buttonNavigation;
    }

    public static void setCommentsRepository(
            final CommentsFragmentV2 instance,
            final CommentsRepositoryV2 commentsRepository) {
        instance.commentsRepository = commentsRepository;
    }

    @DeepLinkExecutor.FragmentScoped
    public static void setDeepLinkExecutor(
            final CommentsFragmentV2 instance,
            final DeepLinkExecutor deepLinkExecutor) {
        instance.deepLinkExecutor = deepLinkExecutor;
    }

    /**
     * The field written is discipleEventBus, not eventBus.
     */
    public static void setEventBus(
            final CommentsFragmentV2 instance, final DiscipleEventBus eventBus) {
        instance.discipleEventBus = eventBus;
    }

    /**
     * Despite its name, this setter stores a HapticEngine in the heptic field.
     */
    public static void setTmHelper(
            final CommentsFragmentV2 instance,
            final HapticEngine heptic) {
        instance.heptic = heptic;
    }

    /**
     * Stores the paywall navigation factory itself, not a navigation object built from it.
     */
    public static void setTmFactory(
            final CommentsFragmentV2 instance,
            final PaywallNavigation.Factory paywallNavigationFactory) {
        instance.paywallNavigationFactory = paywallNavigationFactory;
    }

    /**
     * Stores a PostOnWallNavigator in postOnWallNavigation; no view-model key is handled here.
     */
    public static void setViewModelKeyProvider(
            final CommentsFragmentV2 instance,
            final PostOnWallNavigator postOnWallNavigation) {
        instance.postOnWallNavigation = postOnWallNavigation;
    }

    /**
     * Only the reference is assigned, so the fragment shares this cache instance with its other
     * holders.
     */
    public static void setPostsCache(
            final CommentsFragmentV2 instance,
            final PostsV2Cache postsCache) {
        instance.postsCache = postsCache;
    }

    public static void setPostsRepository(
            final CommentsFragmentV2 instance,
            final PostsRepositoryV2 postsRepository) {
        instance.postsRepository = postsRepository;
    }

    /**
     * Stores a ConfirmedEmailViewModel in the field named subscriptionVM.
     */
    public static void setYmHelper(
            final CommentsFragmentV2 instance,
            final ConfirmedEmailViewModel subscriptionVM) {
        instance.subscriptionVM = subscriptionVM;
    }
}
