package uk.co.valroro.application;

import dagger.hilt.android.internal.managers.h_2;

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

import hl.NetworkMessages;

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
 * Single component type that implements every listed Dependencies interface, so each feature can
 * fetch its dependencies from this one component. Adding a feature that declares its own
 * Dependencies interface means adding it to this list, or that lookup has no matching type.
 */
public abstract class DiscipleEntryPoints implements vd.a_2.a_3, dagger.hilt.android.internal.managers.b_2.b_3,
        h_2.a_2, be.a_2, AppStateViewObserver.Dependencies, DiscipleApplication.AppDependencies, ApplicationInjector,
        OnBoardingEditAccountView.Dependencies, LiveStreamNavigation.Dependencies, GroupFeedViewModel.Dependencies,
        GroupFeedViewModel2.Dependencies, GroupHeaderViewModel.Dependencies, GroupMembersViewModel.Dependencies,
        GroupWallViewModel.Dependencies, InviteCardViewModel.Dependencies, MarketingViewModel.Dependencies,
        AccountWallViewModel.Dependencies, FriendAccountWallViewModel.Dependencies, NetworkMessages.Dependencies,
        EmailConfirmationFragment.Dependencies, SendBatchEventsRxWorker.Dependencies, CaptureMedia.Dependencies,
        AppOnBoardingNavigation.Dependencies, VerifyPurchaseRxWorker.Dependencies, PaywallNavigationApi.Dependencies,
        SSOAuthenticator.Dependencies, WebViewContainer.Dependencies, ResultHandler, DeepLinkHandler.Dependencies,
        AppNavigator.Dependencies, SharedDependencies.Dependencies {
}
