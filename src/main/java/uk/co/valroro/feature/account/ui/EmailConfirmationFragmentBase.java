/*
 * Gives the email confirmation fragment a Hilt component. On attach it wraps the host context,
 * lazily builds one FragmentComponentManager and injects the fragment's members once. getContext
 * and the layout inflater then hand out the wrapped context. Injection always follows
 * super.onAttach, so the fragment has a host by then.
 */
package uk.co.valroro.feature.account.ui;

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

public abstract class EmailConfirmationFragmentBase extends EmailConfirmationFragment implements GeneratedComponentManager<Object> {
  public ContextWrapper componentContextWrapper;

  /**
   * Set when FragmentGetContextFix is disabled for the host. getContext then keeps returning the
   * old wrapper after detach instead of null.
   */
  public boolean isWrappedContext;

  public volatile FragmentComponentManager componentManagerInstance;

  public final Object componentManagerLock = new Object();

  /**
   * Set before inject runs, so a failed inject is never retried on a later attach.
   */
  public boolean injected = false;

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get the wrapped context, so lookups through a view's context reach this
    // fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public Context getContext() {
    // Example: before the first attach, super.getContext() is null and isWrappedContext is false,
    // so this returns null.
    if (super.getContext() == null && !isWrappedContext) {
      return null;
    }
    ensureComponentContext();
    return componentContextWrapper;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper contextWrapper = componentContextWrapper;
    // Once a wrapper exists, its activity must be the one passed in. Reattaching to another
    // activity makes checkState throw IllegalStateException.
    Preconditions.checkState(contextWrapper == null
            || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    injectOnce();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    injectOnce();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final FragmentComponentManager componentManager() {
    // Double-checked locking: the unlocked read skips the lock once the manager is built, and the
    // locked read stops two threads from each creating one.
    if (componentManagerInstance == null) {
      synchronized (componentManagerLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The fragment's own default factory is wrapped, so ViewModels go through the Hilt-aware
    // factory.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void ensureComponentContext() {
    if (componentContextWrapper == null) {
      componentContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      isWrappedContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void injectOnce() {
    if (!injected) {
      // The component is cast to the entry point, whose inject fills this instance's injected
      // fields.
      injected = true;
      ((EmailConfirmationFragmentEntryPoint) generatedComponent()).inject(
          (EmailConfirmationFragment.EmailConfirmationDialog) UnsafeCasts.unsafeCast(this));
    }
  }
}
