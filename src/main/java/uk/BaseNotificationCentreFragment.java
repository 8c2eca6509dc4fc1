package uk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import app.menu.RecyclerFragment;
import uk.co.valroro.domain.notificationcentre.NotificationCentreFragment;

/**
 * Field, component and injection setup for NotificationCentreFragment; injection runs once, on
 * whichever attach callback comes first.
 */
public abstract class BaseNotificationCentreFragment extends RecyclerFragment implements be.b_2 {

    public ContextWrapper componentContext;
    public final Object componentLock;
    public volatile FragmentComponentManager componentManager;
    public boolean injected;
    public boolean disableGetContextFallback;

    public BaseNotificationCentreFragment() {
        this.componentLock = new Object();
        this.injected = false;
    }

    @Override
    public LayoutInflater A1(Bundle savedInstanceState) {
        // The inflater is cloned with the component wrapper so views inflated by this fragment
        // resolve the injected context.
        LayoutInflater superInflater = super.A1(savedInstanceState);

        return superInflater.cloneInContext(FragmentComponentManager.createContextWrapper(
                        superInflater, this
                )
        );
    }

    @Override
    public final Object q() {
        return componentManager().generatedComponent();

    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Double-checked locking; the volatile field makes the unlocked first read see a fully built
     * manager.
     */
    public final FragmentComponentManager componentManager() {

        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;

    }

    @Override
    public Context n0() {

        // Returns null only when the fragment has no context and the fallback is not disabled;
        // otherwise it builds the wrapper once and returns it.
        if (super.n0() == null && !disableGetContextFallback) {

            return null;

        } else {

            initializeComponentContext();
            return componentContext;

        }
    }

    public final void initializeComponentContext() {

        if (componentContext == null) {

            componentContext = FragmentComponentManager.createContextWrapper(super.n0(), this);

            // The fallback flag is set only on the first wrap, from the base context at that
            // moment.
            disableGetContextFallback = vd.a_2.a(super.n0());

        }
    }

    /**
     * The injected flag is set before injecting, so a re-entrant or second attach call never
     * injects twice.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ( (NotificationCentreFragmentInjector) q()).inject((NotificationCentreFragment) be.d_2.a(this));
        }
    }

    @Override
    public void n1(Activity activity) {
        super.n1(activity);
        ContextWrapper contextWrapper = componentContext;
        // A retained fragment re-attached to a new activity would keep a wrapper bound to the old
        // one, so this check fails on that case.
        be.c_2.d(contextWrapper == null || FragmentComponentManager.findActivity(
                        contextWrapper) == activity, "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");
        initializeComponentContext();

        inject();
    }

    @Override
    public void o1(Context context) {
        super.o1(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public ViewModelProvider.Factory x() {
        return yd.a_2.b(this, super.x());
    }
}
