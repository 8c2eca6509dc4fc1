/*
 * Base for SearchMembersFragment that ties it to a Hilt fragment component. The component manager
 * is created on first request. The attached context is wrapped once and returned by getContext.
 * Each onAttach builds that wrapper and injects the fragment a single time through
 * SearchMembersFragmentComponent. Hilt also supplies the default view-model factory and a
 * component-aware layout inflater.
 */
package app.listing;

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

import app.menu.SearchFragment2;

import uk.co.valroro.domain.search.SearchMembersFragment;

public abstract class SearchMembersFragmentBase extends SearchFragment2 implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    /**
     * Volatile because componentManager reads it without holding componentManagerLock.
     */
    public volatile FragmentComponentManager componentManager;
    public boolean disableGetContext;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override // be.b_2
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * The outer null check avoids locking after creation; the inner one, under the lock, ensures
     * only one manager is created even when two threads race.
     */
    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public Context getContext() {
        // A detached fragment yields null here, unless disableGetContext is true, when the
        // previously cached wrapper is returned instead.
        if (super.getContext() == null && !this.disableGetContext) {
            return null;
        }
        ensureContext();
        return this.componentContext;
    }

    public final void ensureContext() {
        if (this.componentContext == null) {
            // Only the first call builds the wrapper and reads the flag; later calls leave both
            // unchanged.
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // The first attach finds componentContext null and passes; a later attach must use the
        // activity the cached wrapper was built from, or this throws.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }

    public void inject() {
        // Set before injecting so that when both onAttach overloads call inject, the component
        // injects the fragment only once.
        if (!this.injected) {
            this.injected = true;
            ((SearchMembersFragmentComponent) generatedComponent()).injectSearchMembersFragment((SearchMembersFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }
}
