/*
 * Sets the dependencies of a WallFragmentV2 by plain field assignment, with one static method per
 * field, each taking the fragment and the value to store. The methods share no state and need no
 * order. Each one only overwrites its field, so calling it twice keeps the last value. Nothing
 * checks for null, so a null value is stored as given.
 */
package app.feed;

import app.nav.AppNavigator;

import app.members.filters.FiltersStore;

import app.wall.PostOnWallNavigator;

import uk.co.valroro.disciple.core.deeplink.ButtonNavigation;
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor;
import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache;
import uk.co.valroro.domain.wall.WallFragmentV2;
import uk.co.valroro.feature.analytics.AnalyticsEventsFacade;
import uk.co.valroro.feature.analytics.InviteTracker;

public final class WallFragmentV2Injector {

    @DeepLinkExecutor.FragmentScoped
    public static void injectDeepLinkExecutor(WallFragmentV2 injectedFragment, DeepLinkExecutor value) {
        injectedFragment.deepLinkExecutor = value;
    }

    /**
     * The method name and the field differ: this fills postsV2Cache.
     */
    public static void injectPostsCache(WallFragmentV2 injectedFragment, PostsV2Cache value) {
        injectedFragment.postsV2Cache = value;
    }

    public static void injectPostOnWallNavigation(WallFragmentV2 injectedFragment, PostOnWallNavigator value) {
        injectedFragment.postOnWallNavigation = value;
    }

    public static void injectWallVmFactory(WallFragmentV2 injectedFragment, WallViewModelFactory value) {
        injectedFragment.wallVmFactory = value;
    }

    /**
     * The AppNavigator goes into the field named navigationHandler.
     */
    public static void injectNavigationHandler(WallFragmentV2 injectedFragment, AppNavigator value) {
        injectedFragment.navigationHandler = value;
    }

    public static void injectInviteTracker(WallFragmentV2 injectedFragment, InviteTracker value) {
        injectedFragment.inviteTracker = value;
    }

    public static void injectAnalyticsEventsFacade(WallFragmentV2 injectedFragment, AnalyticsEventsFacade value) {
        injectedFragment.analyticsEventsFacade = value;
    }

    public static void injectAccountRepository(WallFragmentV2 injectedFragment, AccountRepository value) {
        injectedFragment.accountRepository = value;
    }

    public static void injectButtonNavigation(WallFragmentV2 injectedFragment, ButtonNavigation buttonNavigation) {
        injectedFragment.buttonNavigation = buttonNavigation;
    }

    /**
     * A FiltersStore goes into the field named filtersDataSource; the method takes its name from
     * the field, not from the parameter's type.
     */
    public static void injectFiltersDataSource(WallFragmentV2 injectedFragment, FiltersStore filtersStore) {
        injectedFragment.filtersDataSource = filtersStore;
    }
}
