/*
 * Inflates the subclass's layout, gives its recycler_view a vertical list, and releases it in
 * onDestroyView. The rest ties the fragment to its dependency component. componentManager()
 * creates the FragmentComponentManager once. getContext, onGetLayoutInflater and the attach
 * callbacks rely on initializeComponentContext to build the wrapped context first. The component
 * is cast to TracksFragmentInjector and the fragment to MusicTrackFragment, so only a
 * MusicTrackFragment subclass is injected.
 */
package music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actionbar.ActionBarSettings;
import app.menu.BaseFragment;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import tracks.TracksFragmentInjector;
import uk.co.valroro.cvgnation.R;
import uk.co.valroro.domain.music.trackview.MusicTrackFragment;

/**
 * Base of the album's track list: inflates getLayoutId, lists into its recycler_view one row
 * under another, and takes its action bar from getActionBarSettings; with the component setup and
 * field injection of MusicTrackFragment, run once, on whichever attach callback comes first.
 */
public abstract class MusicBaseFragment extends BaseFragment implements GeneratedComponentManager<Object> {

    /**
     * Built at most once, by initializeComponentContext, and never cleared; getContext returns it
     * from then on.
     */
    public ContextWrapper componentContext;
    public final Object componentLock;
    /**
     * volatile, so a manager created under componentLock on one thread is seen fully built by
     * threads that read it without the lock.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * Set before the component injects, so the second attach callback does nothing.
     */
    public boolean injected;
    /**
     * Written only together with componentContext. While it is false, getContext returns null once
     * the fragment has no host context.
     */
    public boolean disableGetContextFallback;

    /**
     * Set in onCreateView and nulled in onDestroyView, so getRecyclerView returns null outside the
     * view's life.
     */
    private RecyclerView recyclerView;

    public MusicBaseFragment() {
        this.componentLock = new Object();
        this.injected = false;
    }

    public abstract int getLayoutId();

    public abstract ActionBarSettings getActionBarSettings();

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public ActionBarSettings createLayoutConfig() {
        return getActionBarSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever view the base class returns is discarded; the layout inflated below is the one
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutId(), container, false);
        // The layout must contain a view with id recycler_view; without one, findViewById returns
        // null and the next line throws.
        recyclerView = view.findViewById(R.id.recycler_view);
        // LinearLayoutManager defaults to vertical orientation, which stacks the rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        return view;
    }

    @Override
    public void onDestroyView() {
        // A null adapter makes the RecyclerView unregister from the old adapter and detach it, so
        // an adapter that outlives the view keeps no link to it.
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater superInflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated by this fragment get a context wrapped for this fragment instead of the
        // host's plain one.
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
        // The first read skips the lock once the manager exists. The second read, under the lock,
        // stops two threads from each creating a manager.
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
        // When the flag is true, componentContext is already set, because the flag is only written
        // after it.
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
            // Setting the flag first keeps injection to one run. The cast to MusicTrackFragment
            // throws ClassCastException for any other subclass.
            this.injected = true;
            ((TracksFragmentInjector) generatedComponent()).inject((MusicTrackFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = componentContext;
        // A wrapper from an earlier attach must belong to the same activity, or this check fails.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(
                contextWrapper) == activity, "onAttach called multiple times with different Context! " +
                "Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        // With an activity host, the androidx onAttach(Context) has already called
        // onAttach(Activity), so this inject() finds injected set.
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
