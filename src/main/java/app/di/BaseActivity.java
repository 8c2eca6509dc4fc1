/*
 * Gathers the Hilt activity component, the entry points for default view-model factories and for
 * building fragment components, and a long set of per-screen injector interfaces into one abstract
 * type that has no fields or methods of its own. A single activity-scoped object of a concrete
 * subclass can then be cast to whichever injector a given screen asks for.
 */
package app.di;

import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import chat.ChatActivityInjector;
import filters.MemberFiltersActivityInjector;
import giphy.GiphyActivityInjector;
import giphy.GiphyPickerActivityInjector;
import app.groupselect.SelectGroupActivityInjector;
import dagger.hilt.internal.GeneratedComponent;
import app.imageview.ImageViewActivityComponent;
import app.injection.MagicLinkCodeInjector;
import app.injection.MagicLinkEmailInjector;
import app.injection.PasswordResetInjector;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import app.mediaviewer.MediaViewActivityInjector;
import player.StatusBarPlayerActivityInjector;

import uk.co.valroro.activity.MainActivityInjector;
import uk.co.valroro.activity.StartupActivityInjector;
import uk.co.valroro.domain.account.AccountInjector;
import uk.co.valroro.domain.music.player.MusicPlayerActivityInjector;
import uk.co.valroro.domain.register.RegisterUserActivityInjector;
import uk.co.valroro.domain.welcome.WelcomeImageActivityInjector;
import uk.co.valroro.feature.onboarding.ui.OnBoardingActivityInjector;
import uk.co.valroro.feature.paywall.ui.PaywallActivityInjector;
import uk.co.valroro.feature.webview.AppWebViewContainer;
import uk.co.valroro.feature.welcome.ui.WelcomeVideoActivityInjector;

/**
 * Because the class is abstract it need not implement these interfaces itself; the concrete
 * subclass must supply every abstract method they declare, so adding an interface to this list
 * obliges that subclass to provide its methods as well.
 */
public abstract class BaseActivity implements ActivityComponent,
    DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    GeneratedComponent, MagicLinkCodeInjector, MagicLinkEmailInjector, MainActivityInjector,
    PasswordResetInjector, StartupActivityInjector, AccountInjector,
    GiphyActivityInjector, GiphyPickerActivityInjector, SelectGroupActivityInjector, ImageViewActivityComponent,
    ChatActivityInjector, MemberFiltersActivityInjector,
    MusicPlayerActivityInjector, RegisterUserActivityInjector, StatusBarPlayerActivityInjector,
    MediaViewActivityInjector, WelcomeImageActivityInjector, OnBoardingActivityInjector,
    PaywallActivityInjector, AppWebViewContainer.ContainerDependencies, WelcomeVideoActivityInjector {
}
