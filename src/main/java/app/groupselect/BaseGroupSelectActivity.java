/*
 * Adds Hilt injection to a group-selection activity. The constructor registers a context-available
 * listener, so inject runs once the activity has a context. inject asks the lazily built activity
 * component for the SelectGroupActivityInjector entry point and injects this instance as a
 * SelectGroupActivity. componentManager is created at most once under componentLock, and the
 * injected flag stops a second injection. The default ViewModel factory is wrapped so that
 * ViewModels can be resolved through the component.
 */
package app.groupselect;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import uk.co.valroro.activity.BaseActionBarActivity;
import uk.co.valroro.domain.groupselect.SelectGroupActivity;

/**
 * Base class that provides access to hilt component.
 * The component manager is created lazily on first access.
 */
public abstract class BaseGroupSelectActivity extends BaseActionBarActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    /**
     * volatile makes the double-checked locking in getComponentManager publish a fully built
     * manager to other threads.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentLock = new Object();

    // Track whether or not we've injected dependencies
    public boolean injected = false;

    public BaseGroupSelectActivity() {
        super();
        // The listener has to be registered before the context exists, because it is only invoked
        // when the context becomes available.
        setupInjection();
    }

    public final void setupInjection() {
        // inject() runs when the listener is called with a context
        this.addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // The outer check avoids taking the lock once the manager exists. The inner check stops
        // two racing threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Only called inside the lock, so a subclass override runs at most once per instance.
     */
    public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public void inject() {
        boolean isNotInjected = !injected;
        if (isNotInjected) {
            // The flag is set before the lookup, so if the cast or injection throws, later calls
            // do nothing and injection is not retried.
            injected = true;
            SelectGroupActivityInjector entryPoint = (SelectGroupActivityInjector) generatedComponent();
            // Requires the concrete activity to be a SelectGroupActivity; any other subclass fails
            // here with a ClassCastException.
            entryPoint.injectSelectGroupActivity((SelectGroupActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
