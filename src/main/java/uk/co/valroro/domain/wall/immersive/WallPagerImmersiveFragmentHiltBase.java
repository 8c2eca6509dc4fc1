package uk.co.valroro.domain.wall.immersive;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import be.b_2;
import be.c_2;
import be.d_2;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Hilt base for WallPagerImmersiveFragment: wraps the fragment context in the component context
 * and injects once attached.
 */
public abstract class WallPagerImmersiveFragmentHiltBase extends WallPagerImmersiveFragment implements b_2 {
    /**
     * Written at most once, under componentLock; volatile so a thread skipping the lock sees a
     * fully built manager.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    // Component context wrapper, created lazily from the base context.
    public ContextWrapper componentContext;

    /**
     * Set from the base context when the component context is first built; lets n0 keep returning
     * the wrapper after the base context goes away.
     */
    public boolean injected;

    /**
     * Guards inject so fields are injected only once, even though both attach callbacks call it.
     */
    public boolean hasInjected = false;

    @Override
    public LayoutInflater A1(Bundle savedInstanceState) {
        // The returned inflater uses the component context instead of the plain base context.
        LayoutInflater onCreateLayoutInflaterBaseContext = super.A1(savedInstanceState);
        return onCreateLayoutInflaterBaseContext
                .cloneInContext(FragmentComponentManager.c(onCreateLayoutInflaterBaseContext, this));
    }

    @Override
    public Context n0() {
        // Returns the component context wrapper instead of the base context.
        if (super.n0() == null && !injected) {
            // Null only before attach and when no component context was kept; afterwards the
            // wrapper is returned even if the base context is gone.
            return null;
        }
        injectContext();
        return componentContext;
    }

    @Override
    public void n1(Activity activity) {
        super.n1(activity);
        // A second attach must come from the same activity the wrapper was built for; a retained
        // fragment reattached elsewhere would keep a stale component.
        c_2.d(
                componentContext == null
                        || FragmentComponentManager.d(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        injectContext();
        inject();
    }

    @Override
    public void o1(Context context) {
        // Super runs first so the base context exists before the component context is built from
        // it.
        super.o1(context);
        injectContext();
        inject();
    }

    @Override
    public final Object q() {
        return getComponentManager().q();
    }

    // Creates the component manager once, guarded by double-checked locking.
    public final FragmentComponentManager getComponentManager() {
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

    public final void injectContext() {
        // Built once; later calls keep the first wrapper, which is why n1 checks the activity.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.b(super.n0(), /* fragment */ this);
            injected = vd.a_2.a(super.n0());
        }
    }

    public void inject() {
        if (!hasInjected) {
            // Flag is set before the injector runs, so a reentrant call does not inject twice.
            hasInjected = true;
            ((WallPagerImmersiveFragmentInjector) this.q()).inject((WallPagerImmersiveFragment.EntryPoint) d_2.a(this));
        }
    }

    @Override
    public ViewModelProvider.Factory x() {
        return yd.a_2.b(
                /* fragment = */ this,
                super.x());
    }
}
