/*
 * Base fragment that attaches itself to Hilt's fragment component and injects itself as a
 * HostFragment. On attach it wraps the host context once and calls inject. inject obtains the
 * generated component through a lazily built FragmentComponentManager, casts it to
 * FragmentInjector and passes the fragment in. getContext and the layout inflater return
 * FragmentComponentManager wrappers instead of the bare host context.
 */
package app.injection2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltFragment extends Fragment implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    public boolean disableGetContextFlag;
    public final Object componentLock = new Object();
    /**
     * Created on the first componentManager call; volatile so that a manager built on one thread
     * is seen fully by others.
     */
    public volatile FragmentComponentManager componentManager;
    public boolean injected = false;

    /**
     * Builds the wrapper only while componentContext is null and never clears it, reading the
     * get-context flag at the same moment so the two stay consistent.
     */
    private void initializeComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFlag = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
        return baseLayoutInflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
    }

    public final FragmentComponentManager componentManager() {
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

    /**
     * Bootstrapping the injection through the Hilt components.
     */
    public void inject() {
        // onAttach(Context) may already have reached onAttach(Activity) through Fragment's own
        // implementation, so without this guard the injector would run twice.
        if (!injected) {
            injected = true;
            FragmentInjector injector =
                    (FragmentInjector) generatedComponent();
            // Only a HostFragment can be passed on; any other subclass fails this cast during
            // attach.
            injector.injectFragment((HostFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // While the flag is still false, a fragment whose base context is gone returns null rather
        // than the stale wrapper.
        if (super.getContext() == null && !disableGetContextFlag) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = componentContext;
        // A second attach to an activity other than the one the wrapper was built for throws
        // IllegalStateException here.
        Preconditions.checkState(
                wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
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
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
