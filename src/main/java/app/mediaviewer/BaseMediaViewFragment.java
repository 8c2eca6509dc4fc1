/*
 * Adds Hilt injection to a retained media viewer fragment. Unlike the activities, injection is
 * triggered from onAttach: each overload first builds the wrapped context through ensureContext,
 * then calls inject, which uses the VideoFragmentInjector entry point once. getContext returns
 * that wrapper instead of the raw context, and onGetLayoutInflater clones the inflater around a
 * wrapper too, so views inflated by the fragment get a context tied to it. contextWrapper and
 * disableGetContextFix are filled together, once, by ensureContext. componentManager is built
 * lazily under componentLock.
 */
package app.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class that provides access to hilt component.
 * The component manager is created lazily on first access.
 */
public abstract class BaseMediaViewFragment extends MediaViewerFragment implements GeneratedComponentManager<Object> {
    // ContextWrapper for injected components
    public ContextWrapper contextWrapper;
    /**
     * Read by getContext. When true, getContext returns the stored wrapper even while the base
     * context is null.
     */
    public boolean disableGetContextFix;

    public volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;
    public final Object componentLock = new Object();

    // Track whether or not we've injected dependencies
    public boolean injected = false;

    public BaseMediaViewFragment() {
        super();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(bundle);
        // cloneInContext keeps the inflater's settings and swaps in the wrapped context.
        return baseLayoutInflater.cloneInContext(
                dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(baseLayoutInflater, this)
        );
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        // The unlocked check is a fast path, and the locked check stops two threads from each
        // building a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
    }

    public final void ensureContext() {
        if (contextWrapper == null) {
            // Built only on the first call; later attaches reuse this wrapper, which is why
            // onAttach(Activity) checks that the activity is still the same.
            contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Read at the same moment as the wrapper, from the same base context.
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        boolean isNotInjected = !injected;
        if (isNotInjected) {
            injected = true;
            VideoFragmentInjector entryPoint = (VideoFragmentInjector) generatedComponent();
            // Requires this fragment to be a MediaViewerFragment.RetainedViewerFragment at
            // runtime, or the cast throws.
            entryPoint.inject((MediaViewerFragment.RetainedViewerFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // No context before attach unless the get-context fix is disabled
        if (super.getContext() == null && !disableGetContextFix) {
            // Before attach, with the fix enabled, callers get null rather than a wrapper with no
            // base context.
            return null;
        }

        ensureContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // A null wrapper means this is the first attach. Otherwise the wrapper's activity must be
        // this activity, or checkState fails with the given message.
        Preconditions.checkState(
                wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        // ensureContext and inject both return early on repeat calls, so reaching them from both
        // onAttach overloads has no further effect.
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The wrapper is built before injection, so getContext already returns it while injected
        // code runs.
        ensureContext();
        inject();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
