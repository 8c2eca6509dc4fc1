package app.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import be.d_2;

/**
 * Base class that provides access to hilt component.
 * The component manager is created lazily on first access.
 */
public abstract class BaseMediaViewFragment extends MediaViewerFragment implements be.b_2 {
    // ContextWrapper for injected components
    public ContextWrapper contextWrapper;
    /**
     * Set once, in ensureContext, from the base context; it decides whether n0() may return a
     * wrapper before attach.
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
    public LayoutInflater A1(Bundle bundle) {
        // Cloning the inflater with the wrapped context lets views inflated by this fragment reach
        // its component.
        LayoutInflater baseLayoutInflater = super.A1(bundle);
        return baseLayoutInflater.cloneInContext(
                dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(baseLayoutInflater, this)
        );
    }

    @Override
    public final Object q() {
        return getComponentManager().q();
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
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

    /**
     * Builds the wrapper only once; later calls keep the first base context.
     */
    public final void ensureContext() {
        if (contextWrapper == null) {
            contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.n0(), this);
            disableGetContextFix = vd.a_2.a(super.n0());
        }
    }

    public void inject() {
        boolean isNotInjected = !injected;
        if (isNotInjected) {
            injected = true;
            // The component from q() must implement VideoFragmentInjector, or this cast throws
            // ClassCastException.
            VideoFragmentInjector entryPoint = (VideoFragmentInjector) q();
            entryPoint.inject((MediaViewerFragment.RetainedViewerFragment) d_2.a(this));
        }
    }

    @Override
    public Context n0() {
        // No context before attach unless the get-context fix is disabled
        if (super.n0() == null && !disableGetContextFix) {
            return null;
        }

        ensureContext();
        return contextWrapper;
    }

    @Override
    public void n1(Activity activity) {
        super.n1(activity);
        // The check fails when an earlier attach wrapped a different activity, which happens when
        // this fragment is retained across activities.
        ContextWrapper wrapper = contextWrapper;
        be.c_2.d(
                wrapper == null || dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        // The context is wrapped before injection, so the injected dependencies see the wrapper.
        ensureContext();
        inject();
    }

    @Override
    public void o1(Context context) {
        super.o1(context);
        // Same order as the Activity overload; the injected flag stops a second injection when
        // both overloads run.
        ensureContext();
        inject();
    }

    @Override
    public ViewModelProvider.Factory x() {
        // Wraps the default factory
        return yd.a_2.b(this, super.x());
    }
}
