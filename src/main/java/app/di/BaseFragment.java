/*
 * Joins the Hilt fragment component, the default view-model factory entry point for fragments, and
 * the injector interfaces of many fragments and dialogs into one abstract type with no fields or
 * methods of its own. A fragment-scoped object of a concrete subclass can be cast to any of these
 * injectors, so each fragment or dialog reaches its injection method through the same component.
 * The class being abstract leaves every abstract interface method for the concrete subclass to
 * implement.
 */
package app.di;

import dagger.hilt.android.components.FragmentComponent;

import changeemail.ChangeEmailFragmentInjector;
import chatview.ChatViewFragmentInjector;
import app.injection2.CommentsFragmentInjector;
import app.ui.FragmentInjector;
import app.dialog.BandwidthTestDialogInjector;
import app.dialog.PostSettingsDialogInjector;
import friends.SolmeRiaFragmentInjector;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import app.listing.SearchArticlesFragmentComponent;
import app.listing.SearchFragmentComponent;
import app.listing.SearchMembersFragmentComponent;
import music.MusicFragmentInjector;
import notifications.NotificationsFragmentInjector;
import app.onboarding.OnBoardingFragmentInjector;
import app.mediaviewer.VideoFragmentInjector;
import posts.PostsFragmentInjector;
import subscriptions.SubscriptionDialogInjector;
import subscriptions.SubscriptionFragmentInjector;
import tracks.TracksFragmentInjector;
import uk.UiFragmentInjector;
import webview.WebViewFragmentInjector;

import uk.co.valroro.domain.article.ArticleInjector;
import uk.co.valroro.domain.events.EventListInjector;
import uk.co.valroro.domain.events.EventViewInjector;
import uk.co.valroro.domain.friendsandfollowers.FriendsPagerInjector;
import uk.co.valroro.domain.groupInfo.GroupInfoInjector;
import uk.co.valroro.domain.invite.InviteInjector;
import uk.co.valroro.domain.livechat.ArtistLiveStreamChatInjector;
import uk.co.valroro.domain.livechat.LiveStreamInjector;
import uk.co.valroro.domain.members.directory.MembersDirectoryFragmentInjector;
import uk.co.valroro.domain.members.list.MembersFragmentInjector;
import uk.co.valroro.domain.messages.ChatFragmentInjector;
import uk.co.valroro.domain.settings.NotificationSettingsFragmentInjector;
import uk.co.valroro.domain.settings.UserSettingsFragmentInjector;
import uk.co.valroro.domain.video.PostVideoPlayerFragmentInjector;
import uk.co.valroro.domain.wall.WallFragmentInjector;
import uk.co.valroro.domain.wall.account.AccountWallFragmentInjector;
import uk.co.valroro.domain.wall.addpost.PostOnWallFragmentInjector;
import uk.co.valroro.domain.wall.immersive.WallPagerImmersiveFragmentInjector;
import uk.co.valroro.feature.account.ui.EmailConfirmationFragmentEntryPoint;
import uk.co.valroro.feature.archive.ui.ArchiveFolderInjector;
import uk.co.valroro.feature.onboarding.ui.OnBoardingAccountFragmentInjector;
import uk.co.valroro.feature.paywall.ui.iap.BuyInAppProductDialogInjector;
import uk.NotificationCentreFragmentInjector;

/**
 * The simple name FragmentInjector is already taken by the import of app.ui.FragmentInjector, so
 * paywall.FragmentInjector has to be written with its package; a second import of the same simple
 * name would not compile. paywall.ActivityFragmentInjector is also named in full and needs no
 * import. Any new injector added here becomes an interface the concrete subclass must satisfy.
 */
public abstract class BaseFragment implements FragmentComponent,
    DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent,
    BandwidthTestDialogInjector, PostSettingsDialogInjector, ArticleInjector,
    EventListInjector, EventViewInjector, SolmeRiaFragmentInjector, FriendsPagerInjector,
    GroupInfoInjector, InviteInjector, ArtistLiveStreamChatInjector, LiveStreamInjector,
    MembersDirectoryFragmentInjector, MembersFragmentInjector, ChatFragmentInjector,
    CommentsFragmentInjector, ChatViewFragmentInjector, MusicFragmentInjector, TracksFragmentInjector,
    UiFragmentInjector, paywall.FragmentInjector, paywall.ActivityFragmentInjector,
    SearchArticlesFragmentComponent, SearchFragmentComponent, SearchMembersFragmentComponent,
    NotificationSettingsFragmentInjector, UserSettingsFragmentInjector, ChangeEmailFragmentInjector,
    PostsFragmentInjector, VideoFragmentInjector, PostVideoPlayerFragmentInjector, WallFragmentInjector,
    AccountWallFragmentInjector, PostOnWallFragmentInjector, WallPagerImmersiveFragmentInjector,
    EmailConfirmationFragmentEntryPoint, ArchiveFolderInjector, OnBoardingAccountFragmentInjector,
    OnBoardingFragmentInjector, NotificationsFragmentInjector, SubscriptionFragmentInjector,
    SubscriptionDialogInjector, BuyInAppProductDialogInjector, FragmentInjector,
    WebViewFragmentInjector, NotificationCentreFragmentInjector {
}
