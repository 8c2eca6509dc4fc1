/*
 * Hooks Hilt injection into PaywallActivity. Its constructor registers a context-available
 * listener that calls inject, and inject runs only once. Members come from the component of an
 * ActivityComponentManager that is built lazily under a lock. View models are created through
 * Hilt's activity factory, which wraps the default one.
 */
package uk.co.valroro.feature.paywall.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class PaywallActivityBase extends PaywallActivity implements GeneratedComponentManager<Object> {

  /**
   * Volatile so the double-checked creation publishes a complete manager.
   */
  public volatile ActivityComponentManager componentManager;

  /**
   * Lock object guarding the one-time creation of componentManager.
   */
  public final Object componentLock = new Object();

  /**
   * Becomes true before injection, so repeat listener calls are skipped.
   */
  public boolean injected = false;

  public PaywallActivityBase() {
    super();

    // Registering here means the listener exists before any context-available event can fire.
    registerInjectionCallback();
  }

  // Injects once the context becomes available.
  public final void registerInjectionCallback() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
       @Override
       public void onContextAvailable(Context context) {
        inject();}
       });
  }

  public final ActivityComponentManager getComponentManager() {
    // Skips the lock once the manager exists. The locked recheck stops a second manager from being
    // created.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    // Overridable hook, called at most once by getComponentManager.
    return new ActivityComponentManager(this);
  }

  public void inject() {
    if (!injected) {
      // Set before the injector call, so repeated calls return without injecting twice.
      injected = true;
      ((PaywallActivityInjector) generatedComponent()).injectPaywallActivity((PaywallActivity.EntryPoint) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    // Creates the manager lazily, then returns its component.
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt view models get their dependencies through this factory, with the default factory kept
    // as the delegate.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
