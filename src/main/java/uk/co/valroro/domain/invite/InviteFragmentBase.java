/*
 * Connects InviteFragment to Hilt. When the fragment attaches, it wraps the host context, creates
 * the component manager on demand, and injects the fragment exactly once. The same wrapper is then
 * returned from getContext and used to clone the layout inflater, and ViewModels come from Hilt's
 * factory. The wrapper, the flags and the manager are set during attach, so code that relies on
 * injected members must run after onAttach.
 */
package uk.co.valroro.domain.invite;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class InviteFragmentBase extends InviteFragment implements GeneratedComponentManager<Object> {
  /** Hilt context wrapper, created on first use. */
  public ContextWrapper componentContext;

  /**
   * Records the FragmentGetContextFix flag. When true, getContext still returns the wrapper after
   * detach instead of null.
   */
  public boolean injectedFromActivity;

  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public Context getContext() {
    // Null after detach in the normal case. The flag path returns the wrapper, which
    // initializeContext has already built.
    if (super.getContext() == null && !injectedFromActivity) {
      return null;
    }
    initializeContext();
    return componentContext;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails fast if an existing wrapper belongs to a different activity than the one being
    // attached.
    Preconditions.checkState(
        componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initializeContext();
    injectIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeContext();
    injectIfNeeded();
  }

  public final void initializeContext() {
    if (componentContext == null) {
      // Built only once, after super.onAttach has set the host context, so later attaches reuse
      // this wrapper.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      injectedFromActivity = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /** Lazily creates the component manager, at most once across threads. */
  public final FragmentComponentManager generatedComponentManager() {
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

  public void injectIfNeeded() {
    if (!injected) {
      // Set first so that a second onAttach overload in the same attach skips injection.
      injected = true;
      ((InviteInjector) generatedComponent()).inject(((InviteFragment.EntryPoint) UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public final Object generatedComponent() {
    return generatedComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory wraps the superclass one, which stays as the fallback.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
