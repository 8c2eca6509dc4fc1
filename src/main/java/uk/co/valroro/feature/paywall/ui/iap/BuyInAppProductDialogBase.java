/*
 * Hooks Hilt dependency injection into BuyInAppProductDialog. Both onAttach overloads first wrap
 * the host context with FragmentComponentManager and then inject members once, through a component
 * manager created lazily under a lock. getContext and onGetLayoutInflater hand out the wrapped
 * context, so callers and inflated views resolve this dialog's bindings. View models come from
 * Hilt's fragment factory, with the default factory as its delegate.
 */
package uk.co.valroro.feature.paywall.ui.iap;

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

public abstract class BuyInAppProductDialogBase extends BuyInAppProductDialog implements GeneratedComponentManager<Object> {

  /**
   * Wrapped host context, built at most once by initContext. It is null until a host context
   * exists.
   */
  public ContextWrapper contextWrapper;

  /**
   * Read from FragmentGetContextFix when the wrapper is built. When true, getContext returns the
   * wrapper even after the host context is gone.
   */
  public boolean isHiltContext;

  /**
   * Volatile so the double-checked creation hands a complete manager to other threads.
   */
  public volatile FragmentComponentManager componentManager;

  /**
   * Monitor used only while creating componentManager.
   */
  public final Object componentLock = new Object();

  /**
   * Turns true before injection, so a second attach does not inject again.
   */
  public boolean injected = false;

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through the cloned inflater see the wrapped context and can reach the
    // dialog's bindings.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  public final FragmentComponentManager getComponentManager() {
    // The unlocked check avoids the lock once the manager exists. The recheck inside the lock
    // keeps creation to one manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Overridable hook that getComponentManager calls at most once.
   */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initContext() {
    // Wraps only once, so every later attach reuses the first wrapper.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  // Injects the members once, through the generated component.
  public void inject() {
    if (!injected) {
      // Set before the injector call, so repeated calls return without injecting twice.
      injected = true;
      ((BuyInAppProductDialogInjector) generatedComponent()).injectBuyInAppProductDialog((BuyInAppProductDialog.EmptyDialog) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Returns null while detached. Before the first attach, super.getContext() is null and
    // isHiltContext is false, so the result is null.
    if (super.getContext() == null && !isHiltContext) {
      return null;
    }
    // Otherwise it builds the wrapper if needed and returns the same one each time.
    initContext();
    return contextWrapper;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // Blocks re-attaching to a different activity. An existing wrapper must unwrap to this
    // activity, otherwise checkState throws IllegalStateException with this message.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    // This overload does no activity check. initContext and inject do nothing after their first
    // run.
    inject();
  }

  @Override
  public final Object generatedComponent() {
    // Builds the manager on first use, then returns its component.
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt view models get their dependencies through this factory, with the default factory
    // passed as the delegate.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
