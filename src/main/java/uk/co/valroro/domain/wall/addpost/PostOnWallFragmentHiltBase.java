/*
 * Connects the post-on-wall fragment to Hilt so its dependencies are injected when it attaches.
 * Each onAttach overload calls injectContext to build the component context wrapper once, and then
 * inject to cast the lazily created component to PostOnWallFragmentInjector and pass this fragment
 * to it. getContext and onGetLayoutInflater return the wrapper in place of the plain context, and
 * the default ViewModel factory becomes Hilt's fragment factory. Hilt helpers are referenced by
 * full name, so only a few imports appear.
 */
package uk.co.valroro.domain.wall.addpost;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Hilt base for {@link PostOnWallFragment}: wraps the fragment context in the
 * component context and injects the fragment once it is attached.
 */
public abstract class PostOnWallFragmentHiltBase extends PostOnWallFragment implements GeneratedComponentManager<Object> {
  /**
   * Null until first use; volatile so the unlocked check in getComponentManager reads a fully
   * constructed manager.
   */
  public volatile FragmentComponentManager componentManager;

  /**
   * Used only to lock the slow path in getComponentManager.
   */
  public final Object componentLock = new Object();

  // Component context wrapper, created lazily from the base context.
  public ContextWrapper componentContext;

  public boolean injected;

  /**
   * Set by the first inject call and never cleared, so later attaches do not inject members again.
   */
  public boolean hasInjected = false;

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The returned inflater uses the component context instead of the plain base context.
    LayoutInflater onCreateLayoutInflaterBaseContext = super.onGetLayoutInflater(savedInstanceState);
    return onCreateLayoutInflaterBaseContext
        .cloneInContext(FragmentComponentManager.createContextWrapper(onCreateLayoutInflaterBaseContext, this));
  }

  public final void injectContext() {
    // A non-null wrapper is never replaced, so a second attach reuses it; onAttach(Activity)
    // therefore checks it still refers to the same activity.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), /* fragment */ this);
      injected = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void inject() {
    if (!hasInjected) {
      // The flag is set before the component call, so a nested inject call returns without
      // injecting twice.
      hasInjected = true;
      ((PostOnWallFragmentInjector) this.generatedComponent()).inject((PostOnWallFragment.EntryPoint) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Returns the component context wrapper instead of the base context.
    if (super.getContext() == null && !injected) {
      return null;
    }
    // May build the wrapper here if getContext is called before onAttach while the base context is
    // already present.
    injectContext();
    return componentContext;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // On the first attach componentContext is null and the check passes; afterwards it throws if
    // the activity differs from the one found through the kept wrapper.
    dagger.hilt.internal.Preconditions.checkState(
        this.componentContext == null
            || FragmentComponentManager.findActivity(this.componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    injectContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    // super.onAttach runs before injectContext so the base context exists to be wrapped.
    super.onAttach(context);
    injectContext();
    inject();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  // Creates the component manager once, guarded by double-checked locking.
  public final FragmentComponentManager getComponentManager() {
    if (this.componentManager == null) {
      synchronized (this.componentLock) {
        if (this.componentManager == null) {
          this.componentManager = createComponentManager();
        }
      }
    }
    return this.componentManager;
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(
        /* fragment = */ this,
        super.getDefaultViewModelProviderFactory());
  }
}
