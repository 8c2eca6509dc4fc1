/*
 * Connects a fragment to Hilt's fragment component and injects it as a CommentsFragmentV2 when it
 * attaches. On attach it builds a context wrapper once, then inject gets the generated component
 * from a lazily created FragmentComponentManager, casts it to CommentsFragmentInjector and lets it
 * fill the fragment's fields. getContext and the layout inflater return FragmentComponentManager
 * wrappers instead of the raw host context.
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

import uk.co.valroro.domain.post.CommentsFragmentV2;

public abstract class BaseCommentsFragment extends Fragment implements GeneratedComponentManager<Object> {

    public ContextWrapper componentContext;
    /**
     * Read at the same moment componentContext is built; when true, getContext keeps returning the
     * wrapper after the base context is gone.
     */
    public boolean disableGetContextFlag;
    public final Object componentLock = new Object();
    public volatile FragmentComponentManager componentManager;
    public boolean injected = false;

    /**
     * @see Fragment#Fragment()
     */
    public BaseCommentsFragment() {
        super();
    }

    /**
     * @see Fragment#Fragment(int)
     */
    public BaseCommentsFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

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

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * null check under componentLock ensures only one manager is created when two threads race.
     */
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
        // Fragment's onAttach(Context) can itself call onAttach(Activity), and both overloads call
        // inject, so this flag limits injection to one run per instance.
        if (!injected) {
            injected = true;
            CommentsFragmentInjector commentsFragmentInjector =
                    (CommentsFragmentInjector) generatedComponent();

            // The runtime object must be a CommentsFragmentV2, or this cast fails during attach.
            commentsFragmentInjector.injectCommentsFragment((CommentsFragmentV2) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Before the first attach the flag is still false, so a fragment with no base context
        // reports null; only a flag read as true lets a detached fragment keep getting the cached
        // wrapper.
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
        // A wrapper left from an earlier attach must belong to this same activity; otherwise
        // checkState throws with the message below.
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
