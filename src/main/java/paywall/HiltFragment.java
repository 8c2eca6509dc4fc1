package paywall;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Fragment base that wraps its context for injection and injects once on attach.
 */
public abstract class HiltFragment extends ManageSubscriptionsFragment implements be.b_2 {
    public volatile FragmentComponentManager componentManager;

    public final Object componentLock = new Object();

    public ContextWrapper contextWrapper;

    public boolean contextInjectedFlag;

    public boolean injected = false;

    @Override
    public LayoutInflater A1(Bundle savedInstanceState) {
        LayoutInflater inflater = super.A1(savedInstanceState);
        // The inflater is cloned with the wrapped context so views inflated by this fragment
        // resolve the same component as the fragment.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final Object q() {
        return getComponentManager().q();
    }

    public final FragmentComponentManager getComponentManager() {
        // Same double-checked locking as the activity base; the volatile field is what makes the
        // unlocked read valid.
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
        // Wrapper is built only once; later attaches reuse it, which is why a different activity
        // is rejected on attach.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.n0(), this);
            contextInjectedFlag = vd.a_2.a(super.n0());
        }
    }

    public void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((FragmentInjector) q()).injectFragment((ManageSubscriptionsFragment.ManageSubscriptionsFragmentHost) be.d_2.a(this));
        }
    }

    @Override
    public Context n0() {
        // Before attach there is no base context and nothing to wrap, so null is returned instead
        // of building a wrapper too early.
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
        // A second attach is allowed only to the same activity; a retained fragment moved to a new
        // activity would keep stale injected objects.
        be.c_2.d(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContext();
        injectIfNeeded();
    }

    /**
     * Both attach callbacks init and inject; the injected flag keeps whichever runs second from
     * injecting again.
     */
    @Override
    public void o1(Context context) {
        super.o1(context);
        initContext();
        injectIfNeeded();
    }

    @Override
    public ViewModelProvider.Factory x() {
        return yd.a_2.b(this, super.x());
    }
}
