/*
 * Wires Hilt injection into ArticleFragment. On either onAttach overload it wraps the host context
 * in a component context, then injects once through ArticleInjector using the fragment component
 * from a lazily built FragmentComponentManager. getContext and the layout inflater both hand out
 * wrapped contexts, so lookups see the fragment's component. The injected flag and the null check
 * on componentContext keep attach-time setup to one run per instance.
 */
package uk.co.valroro.domain.article;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class ArticleFragmentBase extends ArticleFragment implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    /**
     * Recorded from FragmentGetContextFix when the wrapper is made; when true, getContext keeps
     * returning the wrapper after the fragment loses its host context.
     */
    public boolean contextRetained;
    public volatile FragmentComponentManager cachedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater around a wrapped context so views inflated by this fragment resolve
        // against the fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    // Lazily creates the component manager with double-checked locking.
    public final FragmentComponentManager componentManager() {
        if (this.cachedComponentManager == null) {
            synchronized(this.componentLock) {
                if (this.cachedComponentManager == null) {
                    this.cachedComponentManager = this.createComponentManager();
                }
            }
        }
        return this.cachedComponentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void initComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Read only when the wrapper is first built, so later changes to the flag do not
            // affect this instance.
            this.contextRetained = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }

    }

    public void injectOnce() {
        if (!this.injected) {
            this.injected = true;
            ((ArticleInjector)this.generatedComponent()).injectArticle((ArticleFragment.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Returns null when detached unless the retained-context flag was set, as a plain fragment
        // would.
        if (super.getContext() == null && !this.contextRetained) {
            return null;
        } else {
            this.initComponentContext();
            return this.componentContext;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedActivityContext = this.componentContext;
        // Rejects a reattach to a different activity: an existing wrapper must wrap this same
        // activity, since it is never rebuilt and would otherwise point at the old host.
        Preconditions.checkState(wrappedActivityContext == null || FragmentComponentManager.findActivity(wrappedActivityContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initComponentContext();
        this.injectOnce();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.initComponentContext();
        this.injectOnce();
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
