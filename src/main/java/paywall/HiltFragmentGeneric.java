package paywall;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Same wrapping and one-time injection as HiltFragment, but for PaywallFragment through
 * ActivityFragmentInjector.
 */
public abstract class HiltFragmentGeneric extends PaywallFragment implements be.b_2 {
    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    public ContextWrapper contextWrapper;

    public boolean contextInjectedFlag;

    public boolean injected = false;

    @Override
    public LayoutInflater A1(Bundle savedInstanceState) {
        LayoutInflater inflater = super.A1(savedInstanceState);
        // Cloned inflater carries the wrapped context so inflated views see this fragment's
        // component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object q() {
        return getComponentManager().q();
    }

    public final FragmentComponentManager getComponentManager() {
        // Double-checked creation; the lock keeps a single manager per fragment.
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

    public final void initContext() {
        // Created at most once per fragment instance, so the wrapper stays bound to the first
        // activity.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.n0(), this);
            contextInjectedFlag = vd.a_2.a(super.n0());
        }
    }

    public void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((ActivityFragmentInjector) q()).injectActivity((PaywallFragment.Base) be.d_2.a(this));
        }
    }

    @Override
    public Context n0() {
        // Returns null until attach supplies a base context.
        if (super.n0() == null && !contextInjectedFlag) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public void n1(Activity activity) {
        super.n1(activity);
        ContextWrapper wrapper = contextWrapper;
        // Attaching again to a different activity fails this check instead of reusing a wrapper
        // tied to the old one.
        be.c_2.d(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        injectIfNeeded();
    }

    @Override
    public void o1(Context context) {
        super.o1(context);
        // Init must come before inject so the component can use the wrapped context.
        initContext();
        injectIfNeeded();
    }

    @Override
    public ViewModelProvider.Factory x() {
        return yd.a_2.b(this, super.x());
    }
}
