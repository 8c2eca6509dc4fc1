/*
 * Connects a DialogFragment to Hilt so that BandwidthTestDialog receives its dependencies. On
 * attach it wraps the fragment context in a component-aware wrapper and injects once, by casting
 * the lazily built component to BandwidthTestDialogInjector. The same wrapper backs getContext and
 * the layout inflater. Because it casts this to BandwidthTestDialog, injection works only when the
 * instance is that class.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableFragmentBase extends DialogFragment implements GeneratedComponentManager<Object>
{
    /**
     * Volatile so that a thread skipping the lock in getComponentManager sees a fully built
     * manager.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object lock = new Object();

    public boolean injected = false;

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState)
    {
        LayoutInflater original = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater get the wrapped context instead of the plain one.
        return original.cloneInContext(FragmentComponentManager.createContextWrapper(original, this));
    }

    @Override
    public final Object generatedComponent()
    {
        return getComponentManager().generatedComponent();
    }

    public final FragmentComponentManager getComponentManager()
    {
        // Double-checked locking: the unlocked check keeps later calls cheap, and the locked check
        // stops two threads from each creating a manager.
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
        // Wraps the default factory so that ViewModels can be supplied by the component.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }


    public ContextWrapper contextWrapper;
    public boolean hasParentContext;

    public final void initContext()
    {
        // Built only once, so the first wrapper is kept even after the fragment detaches.
        if (contextWrapper == null)
        {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }


    @Override
    public Context getContext()
    {
        // With no host context this returns null, unless an earlier init found the context fix
        // disabled; in that case it returns the cached wrapper.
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
        // A reattach to a different activity is rejected, because the cached wrapper still points
        // at the first one.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initContext();
        inject();
    }

    public void inject()
    {
        // Both attach overloads call this. The flag is set before injecting, so any later call
        // does nothing.
        if (!injected)
        {
            injected = true;
            ((BandwidthTestDialogInjector) generatedComponent())
                    .inject((BandwidthTestDialog) UnsafeCasts.unsafeCast(this));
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
