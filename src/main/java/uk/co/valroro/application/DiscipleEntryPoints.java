/*
 * Gathers the app's dependency-access interfaces into one abstract type with no members of its
 * own. Each listed interface declares what a particular screen, view model, worker or navigator
 * needs, and a component that extends this class can be cast to any of them to hand those
 * dependencies out. Hilt_DiscipleApplication_EntryPoint casts its component to
 * ApplicationInjector, which appears in this list.
 */
package uk.co.valroro.application;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import app.feed.GroupFeedViewModel;
import app.feed.GroupFeedViewModel2;
import app.feed.GroupHeaderViewModel;
import app.feed.GroupMembersViewModel;
import app.feed.GroupWallViewModel;
import app.feed.InviteCardViewModel;
import app.feed.MarketingViewModel;

import dp.SharedDependencies;

import account.wall.AccountWallViewModel;
import account.wall.FriendAccountWallViewModel;

import app.feed2.WallPostPresenter;

import rm.ResultHandler;

import app.nav.AppNavigator;
import app.nav.DeepLinkHandler;

import uk.co.valroro.activity.AppStateViewObserver;
import uk.co.valroro.domain.account.OnBoardingEditAccountView;
import uk.co.valroro.domain.livechat.LiveStreamNavigation;
import uk.co.valroro.feature.account.ui.EmailConfirmationFragment;
import uk.co.valroro.feature.analytics.SendBatchEventsRxWorker;
import uk.co.valroro.feature.mediapicker.CaptureMedia;
import uk.co.valroro.feature.onboarding.ui.AppOnBoardingNavigation;
import uk.co.valroro.feature.paywall.data.verify.VerifyPurchaseRxWorker;
import uk.co.valroro.feature.paywall.ui.PaywallNavigationApi;
import uk.co.valroro.feature.sso.SSOAuthenticator;
import uk.co.valroro.feature.webview.WebViewContainer;

/**
 * The first four interfaces come from Hilt and let its managers reach the fragment-context flag
 * and the builders for activity-retained and service components. Because callers reach the rest by
 * casting, an interface left off this list fails only at run time, with a ClassCastException, and
 * not at compile time.
 */
public abstract class DiscipleEntryPoints implements dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, AppStateViewObserver.Dependencies, DiscipleApplication.AppDependencies, ApplicationInjector,
        OnBoardingEditAccountView.Dependencies, LiveStreamNavigation.LiveStreamDependencies, GroupFeedViewModel.GroupFeedDependencies,
        GroupFeedViewModel2.Dependencies, GroupHeaderViewModel.HeaderDependencies, GroupMembersViewModel.GroupMembersDependencies,
        GroupWallViewModel.Dependencies, InviteCardViewModel.AppDependencies, MarketingViewModel.MarketingComponent,
        AccountWallViewModel.Dependencies, FriendAccountWallViewModel.FriendAccountDependencies, WallPostPresenter.WallPostDependencies,
        EmailConfirmationFragment.EmailConfirmationDependencies, SendBatchEventsRxWorker.Dependencies, CaptureMedia.Dependencies,
        AppOnBoardingNavigation.DeepLinkFactoryProvider, VerifyPurchaseRxWorker.Dependencies, PaywallNavigationApi.NavigatorDependencies,
        SSOAuthenticator.Dependencies, WebViewContainer.HasAuthHeaders, ResultHandler, DeepLinkHandler.Dependencies,
        AppNavigator.Dependencies, SharedDependencies.Dependencies {
}
