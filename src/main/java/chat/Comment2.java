/*
 * Makes a circular-reveal fragment injectable by Hilt. getContext and the layout inflater hand out
 * one context wrapper built on the first attach, and a re-attach must come from the same activity.
 * The component comes lazily from a single FragmentComponentManager built under a lock.
 */
package chat;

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
import uk.co.valroro.domain.messages.ConversationCreateFragment;
import uk.co.valroro.domain.messages.ConversationCreateFragmentInjector;
import uk.co.valroro.fragment.CircularRevealFragment;

/**
 * The base Hilt generates for ConversationCreateFragment, over the circular reveal it opens with: it
 * wraps the fragment's context in the component context and injects the fragment once, on
 * whichever attach callback comes first.
 */
public abstract class Comment2 extends CircularRevealFragment implements GeneratedComponentManager<Object> {

    /**
     * Created once by ensureComponentContext and never replaced, so it keeps the first host
     * context.
     */
    public ContextWrapper componentContextWrapper;

    /**
     * Set from Hilt's flag check on the host context. When true, getContext keeps returning the
     * wrapper after detach instead of null.
     */
    public boolean isWrappedContext;

    public volatile FragmentComponentManager componentManagerInstance;

    public final Object componentManagerLock = new Object();

    public boolean injected = false;

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public Context getContext() {
        // With no host context and no sticky wrapper, this reports no context, as a plain fragment
        // would.
        if (super.getContext() == null && !isWrappedContext) {
            return null;
        }
        ensureComponentContext();
        return componentContextWrapper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = componentContextWrapper;
        // The wrapper is kept across attaches, so re-attaching to another activity would leave it
        // pointing at the old one; this check fails at once instead.
        Preconditions.checkState(contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        injectOnce();
    }

    @Override
    public void onAttach(Context context) {
        // AndroidX's onAttach(Context) calls onAttach(Activity) when there is a host activity, so
        // that overload usually injects first and this one finds the flag already set.
        super.onAttach(context);
        ensureComponentContext();
        injectOnce();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final FragmentComponentManager componentManager() {
        if (componentManagerInstance == null) {
            synchronized (componentManagerLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = new FragmentComponentManager(this);
                }
            }
        }
        return componentManagerInstance;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so that Hilt view models can be created for this fragment;
        // other view models still go to the default factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void ensureComponentContext() {
        if (componentContextWrapper == null) {
            componentContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            isWrappedContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void injectOnce() {
        if (!injected) {
            // The flag is set before the call, so injection never runs twice. The cast fails
            // unless this fragment is a ConversationCreateFragment.
            injected = true;
            ((ConversationCreateFragmentInjector) generatedComponent()).inject(
                    (ConversationCreateFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
