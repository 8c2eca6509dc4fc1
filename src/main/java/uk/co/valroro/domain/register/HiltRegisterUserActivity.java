/*
 * Hooks RegisterUserActivity into Hilt. The constructor registers a context-available listener,
 * and when it fires the activity injects itself once through RegisterUserActivityInjector, using
 * the component from a lazily built ActivityComponentManager. The default ViewModel factory is
 * wrapped the same way.
 */
package uk.co.valroro.domain.register;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltRegisterUserActivity extends RegisterUserActivity implements GeneratedComponentManager<Object> {
    /**
     * Volatile because getComponentManager reads it without the lock and must see a fully built
     * manager.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public HiltRegisterUserActivity() {
        // Registering in the constructor ties injection to the moment a context first becomes
        // available.
        registerContextListener();
    }

    public ActivityComponentManager createComponentManager() {
        // Not final, so a subclass may supply another manager. It runs at most once per instance.
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // Set first, so re-entry or a failed injection never runs it again.
            injected = true;
            ((RegisterUserActivityInjector) generatedComponent())
                    .inject((RegisterUserActivity.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is passed in as the delegate, not replaced.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                // Repeat callbacks do nothing because inject checks the injected flag.
                inject();
            }
        });
    }
    /** Returns the component manager, creating it once on first use. */
    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    // Rechecked under componentLock so racing threads share one manager.
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }
}
