/*
 * Hooks MembersDirectoryFragment into Hilt. On attach it wraps the host context once, and the
 * first inject call lazily builds a FragmentComponentManager and injects the fragment through
 * MembersDirectoryFragmentInjector. getContext, the layout inflater and the default ViewModel
 * factory then hand out Hilt-wrapped versions tied to this fragment.
 */
package uk.co.valroro.domain.members.directory;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltMembersDirectoryFragment extends MembersDirectoryFragment implements GeneratedComponentManager<Object> {
    /**
     * Volatile because getComponentManager reads it without the lock and must see a fully built
     * manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper componentContext;
    public boolean disableGetContextFix;
    public boolean injected = false;

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater get a FragmentComponentManager wrapper for this
        // fragment, not the bare inflater context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
    /** Returns the component manager, creating it once on first use. */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            // Rechecked under componentLock so two racing threads cannot each build a manager.
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /** Creates the component manager. */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void initializeComponentContext() {
        // Built once and never cleared. disableGetContextFix is only set here, so it reads false
        // until this first runs.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!injected) {
            // Set before the call, so re-entry returns at once and a failed injection is not
            // retried.
            injected = true;
            ((MembersDirectoryFragmentInjector) generatedComponent())
                    .inject((MembersDirectoryFragment.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Before attach there is no context to wrap unless the fix is disabled.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = componentContext;
        // A wrapper left from an earlier attach must belong to the activity now attaching,
        // otherwise the state check fails.
        Preconditions.checkState(
                wrappedContext == null
                        || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        initializeComponentContext();
        // AndroidX Fragment.onAttach(Context) may also reach this overload, and the injected flag
        // keeps it to one injection.
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This overload has no same-activity check. Both calls are no-ops if the Activity overload
        // already ran.
        initializeComponentContext();
        inject();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is handed in as the delegate rather than discarded.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
