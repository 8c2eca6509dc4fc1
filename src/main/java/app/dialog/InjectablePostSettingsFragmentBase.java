/*
 * Gives PostSettingsDialogFragment the same Hilt setup that InjectableFragmentBase gives the
 * bandwidth dialog. It keeps one context wrapper for getContext and inflation, and builds the
 * component manager lazily under a lock. On attach it injects once through
 * PostSettingsDialogInjector. The cast of this to PostSettingsDialogFragment means injection works
 * only for that class.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

public abstract class InjectablePostSettingsFragmentBase extends DialogFragment implements GeneratedComponentManager<Object>
{


    /**
     * Volatile so that a reader outside the lock never sees a partly constructed manager.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object lock = new Object();

    public boolean injected = false;

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState)
    {
        LayoutInflater original = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views receive the component-aware wrapper as their context.
        return original.cloneInContext(FragmentComponentManager.createContextWrapper(original, this));
    }

    @Override
    public final Object generatedComponent()
    {
        return getComponentManager().generatedComponent();
    }

    public final FragmentComponentManager getComponentManager()
    {
        // The outer check avoids locking once the manager exists, and the inner check ensures only
        // one manager is ever created.
        if (componentManager == null)
        {
            synchronized (lock)
            {
                if (componentManager == null)
                {
                    componentManager = createComponentManager();
                }
            }
        }

        return componentManager;
    }


    public FragmentComponentManager createComponentManager()
    {
        return new FragmentComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory()
    {
        // Lets ViewModels for this fragment come from the component, falling back to the default
        // factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }


    public ContextWrapper contextWrapper;
    public boolean hasParentContext;

    public final void initContext()
    {
        // The first wrapper is cached and reused; it is not rebuilt on reattach.
        if (contextWrapper == null)
        {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }


    @Override
    public Context getContext()
    {
        // Returns null before any host context exists, unless the context fix was found disabled
        // at init; then the stored wrapper is returned.
        if (super.getContext() == null && !hasParentContext)
        {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws if the fragment is attached again to another activity while holding the old
        // wrapper.
        dagger.hilt.internal.Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initContext();
        inject();
    }

    public void inject()
    {
        // The flag is flipped before injecting, so the second attach overload's call is a no-op.
        if (!injected)
        {
            injected = true;
            ((PostSettingsDialogInjector) generatedComponent())
                    .inject((PostSettingsDialogFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        initContext();
        inject();
    }
}
