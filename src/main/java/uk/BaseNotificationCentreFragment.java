/*
 * Gives a recycler fragment Hilt-style field injection. On attach it wraps the host context with
 * FragmentComponentManager, lazily creates the component manager, and asks the component to inject
 * the fragment once. The wrapped context is what getContext returns and what the layout inflater
 * uses. ViewModels come from Hilt's fragment factory layered over the default one. The injection
 * cast succeeds only when the concrete instance is a NotificationCentreFragment.
 */
package uk;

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
import app.menu.RecyclerFragment;
import uk.co.valroro.domain.notificationcentre.NotificationCentreFragment;

public abstract class BaseNotificationCentreFragment extends RecyclerFragment implements GeneratedComponentManager<Object> {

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
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater superInflater = super.onGetLayoutInflater(savedInstanceState);

        // Cloning the inflater with the wrapper makes views inflated by this fragment see the
        // component context instead of the plain host context.
        return superInflater.cloneInContext(FragmentComponentManager.createContextWrapper(
                        superInflater, this
                )
        );
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();

    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Double-checked locking: the lock is taken only while the volatile field is null, and the
     * second check stops two threads from each creating a manager.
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
    public Context getContext() {

        // Returns null while there is no host context unless the fallback is disabled. Otherwise
        // it returns the wrapper, creating it on first use.
        if (super.getContext() == null && !disableGetContextFallback) {

            return null;

        } else {

            initializeComponentContext();
            return componentContext;

        }
    }

    public final void initializeComponentContext() {

        if (componentContext == null) {

            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);

            // The flag is read once, from the same host context, when the wrapper is first built.
            disableGetContextFallback = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());

        }
    }

    /**
     * The flag is set before injecting, so repeated attaches through either onAttach overload
     * inject at most once.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ( (NotificationCentreFragmentInjector) generatedComponent()).inject((NotificationCentreFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = componentContext;
        // A fragment reattached to a different activity would keep a wrapper of the old one, so
        // the state check fails before that wrapper is reused.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(
                        contextWrapper) == activity, "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained.");
        initializeComponentContext();

        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
