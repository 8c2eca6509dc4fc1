/*
 * Routes the list screen's layout and reload hooks to getLayoutId and onRefresh, and ties the
 * fragment to its dependency component. componentManager() builds one FragmentComponentManager
 * lazily, and generatedComponent() reads from it. getContext, onGetLayoutInflater and the attach
 * callbacks rely on initializeComponentContext to build the wrapped context first. inject casts
 * the component to MusicFragmentInjector and the fragment to MusicAlbumsFragment, so only a
 * MusicAlbumsFragment subclass gets its fields filled.
 */
package music;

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
import uk.co.valroro.domain.music.albums.MusicAlbumsFragment;

/**
 * Base of the music lists: a RecyclerFragment whose layout comes from getLayoutId and whose
 * pull-to-refresh calls onRefresh, with the component setup and field injection of
 * MusicAlbumsFragment; injection runs once, on whichever attach callback comes first.
 */
public abstract class MusicListFragment extends RecyclerFragment implements GeneratedComponentManager<Object> {

    /**
     * Created at most once, by initializeComponentContext, and never cleared, so getContext keeps
     * returning the same wrapper.
     */
    public ContextWrapper componentContext;
    public final Object componentLock;
    /**
     * volatile, so a manager built under componentLock on one thread is seen fully built by
     * threads that skip the lock.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * Set before the component injects, so the second attach callback finds it true and does
     * nothing.
     */
    public boolean injected;
    /**
     * Written only together with componentContext. When it is true, getContext returns the cached
     * wrapper even after the host context is gone.
     */
    public boolean disableGetContextFallback;

    public MusicListFragment() {
        this.componentLock = new Object();
        this.injected = false;
    }

    public abstract int getLayoutId();

    public void onRefresh() {
    }

    @Override
    public int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    public void onReloadRequested() {
        onRefresh();
    }

    /** Shows or hides the list's refresh spinner. */
    public void setLoading(boolean loading) {
        setRefreshing(loading);
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater superInflater = super.onGetLayoutInflater(savedInstanceState);
        return superInflater.cloneInContext(FragmentComponentManager.createContextWrapper(superInflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final FragmentComponentManager componentManager() {
        // Double-checked: the unlocked read skips the lock once the manager exists, and the second
        // read under the lock stops two threads from each creating one.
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
        // With no host context and the fallback not disabled, the result is null, as from a plain
        // fragment. Otherwise componentContext is returned, and it is already set whenever the
        // flag is true.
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
            disableGetContextFallback = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (!this.injected) {
            // The cast to MusicAlbumsFragment throws ClassCastException for any other subclass.
            this.injected = true;
            ((MusicFragmentInjector) generatedComponent()).inject((MusicAlbumsFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = componentContext;
        // A wrapper kept from an earlier attach must belong to this same activity; attaching to a
        // different activity fails here, before anything is rebuilt.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(
                contextWrapper) == activity, "onAttach called multiple times with different Context! " +
                "Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        // The androidx Fragment's onAttach(Context) calls onAttach(Activity) when the host is an
        // activity, so with such a host injection has already run by the next line.
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
