package uk.co.valroro.domain.events;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.l0_2;

import dagger.hilt.android.internal.managers.g_2;

/**
 * Base fragment that wraps its context and inflater with the component and injects once on attach.
 */
public abstract class EventListFragmentBase extends EventListFragment implements be.b_2 {
    public ContextWrapper componentContext;
    public boolean contextRetained;
    public volatile g_2 cachedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public LayoutInflater A1(Bundle savedInstanceState) {
        LayoutInflater inflater = super.A1(savedInstanceState);
        // Views inflated through this inflater see the wrapped context that carries the component.
        return inflater.cloneInContext(g_2.c(inflater, this));
    }

    // Lazily creates the component manager with double-checked locking.
    public final g_2 componentManager() {
        if (this.cachedComponentManager == null) {
            synchronized(this.componentLock) {
                if (this.cachedComponentManager == null) {
                    this.cachedComponentManager = this.createComponentManager();
                }
            }
        }
        return this.cachedComponentManager;
    }

    public g_2 createComponentManager() {
        return new g_2(this);
    }

    /**
     * The host context is wrapped only the first time; later attaches keep the first wrapper.
     */
    public final void initComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = g_2.b(super.n0(), this);
            this.contextRetained = vd.a_2.a(super.n0());
        }

    }

    /**
     * The flag is set before injecting, so repeated attach calls never inject again.
     */
    public void injectOnce() {
        if (!this.injected) {
            this.injected = true;
            ((EventListInjector)this.q()).injectEventList((EventListFragment.EntryPoint) be.d_2.a(this));
        }
    }

    @Override
    public Context n0() {
        // While detached this returns null unless the wrapped context may be retained.
        if (super.n0() == null && !this.contextRetained) {
            return null;
        } else {
            this.initComponentContext();
            return this.componentContext;
        }
    }

    @Override
    public void n1(Activity activity) {
        super.n1(activity);
        ContextWrapper wrappedActivityContext = this.componentContext;
        // Reattaching to a different activity would leave the cached wrapper pointing at the old
        // one, so this fails immediately.
        be.c_2.d(wrappedActivityContext == null || g_2.d(wrappedActivityContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initComponentContext();
        this.injectOnce();
    }

    @Override
    public void o1(Context context) {
        super.o1(context);
        this.initComponentContext();
        // The context must be initialized before injectOnce, which may use it.
        this.injectOnce();
    }

    @Override
    public final Object q() {
        return this.componentManager().q();
    }

    @Override
    public l0_2.b_2 x() {
        return yd.a_2.b(this, super.x());
    }
}
