/*
 * Adds Hilt injection to DeleteAccountFragment. On attach it builds a wrapped component context
 * once, then runs injection once through the generated component, cast to FragmentInjector. The
 * component manager is created lazily under componentLock and backs generatedComponent. getContext
 * and the cloned layout inflater both hand out the wrapped context, which ensureContext must have
 * built first.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.account.delete.DeleteAccountFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

// Hilt base class: wraps the fragment context in the component context and injects BackNavigationFragment on attach.
public abstract class HiltFragment extends DeleteAccountFragment implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean fragmentGetContextFix;
    /**
     * Both onAttach overloads call inject, so this flag limits injection to the first call.
     */
    public boolean injected = false;
    
    @Override
    public LayoutInflater onGetLayoutInflater(final Bundle bundle) {
        final LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Cloning the inflater into a component context wrapper gives views inflated here access
        // to the same bindings.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
    
    @Override
    public Context getContext() {
        // Before attach the base context is null. Unless the flag read in ensureContext is set,
        // that null is returned instead of a wrapper.
        if (super.getContext() == null && !this.fragmentGetContextFix) {
            return null;
        }
        this.ensureContext();
        return this.componentContext;
    }
    
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        final ContextWrapper componentContext = this.componentContext;
        // This is true on the first attach, when no wrapper exists yet, or when the wrapper's
        // activity is the new one. Reattaching to a different activity throws from checkState.
        final boolean sameActivity = componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity;
        Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureContext();
        this.inject();
    }
    
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.ensureContext();
        this.inject();
    }
    
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }
    
    public final void ensureContext() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.fragmentGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
    
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((FragmentInjector) this.generatedComponent()).inject((DeleteAccountFragment) UnsafeCasts.unsafeCast(this));
        }
    }
    
    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            // Double-checked locking: the volatile field lets the second null check see a manager
            // built by another thread, and the lock stops two managers from being created.
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }
    
    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }
    
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
