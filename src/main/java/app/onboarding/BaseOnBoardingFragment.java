/*
 * Adds Hilt field injection on top of OnBoardingWebViewFragment. The first attach wraps the host
 * context, then inject fetches the generated component from a lazily created
 * FragmentComponentManager, casts it to OnBoardingFragmentInjector and hands over this fragment as
 * an OnBoardingWebViewFragment.Default. getContext and onGetLayoutInflater return
 * FragmentComponentManager wrappers instead of the bare context.
 */
package app.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseOnBoardingFragment extends OnBoardingWebViewFragment
    implements GeneratedComponentManager<Object> {

  public ContextWrapper componentContext;
  public boolean disableGetContextFlag;
  public final Object componentLock = new Object();
  public volatile FragmentComponentManager componentManager;
  public boolean injected = false;

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The base inflater is cloned rather than modified, and the clone is bound to a wrapper built
    // around it for this fragment.
    LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return baseLayoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
  }

  /**
   * Locks only on first creation; after that the volatile read returns the existing manager
   * without synchronizing.
   */
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Public here, so code outside the attach path can trigger it, but it still creates the wrapper
   * only while componentContext is null.
   */
  public final void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFlag = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Bootstrapping the injection through the Hilt components.
   */
  public void inject() {
    // Stops the duplicate call that happens when onAttach(Context) leads into onAttach(Activity)
    // and both invoke inject.
    if (!injected) {
      injected = true;
      OnBoardingFragmentInjector injector =
              (OnBoardingFragmentInjector) generatedComponent();
      injector.injectFragment(
              (OnBoardingWebViewFragment.Default) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Returns null while detached unless the fix flag was read as disabled; in that case the
    // cached wrapper is still returned.
    if (super.getContext() == null && !disableGetContextFlag) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // Rejects a re-attach whose activity differs from the one the existing wrapper came from.
    Preconditions.checkState(
            wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments"
                    + " should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
