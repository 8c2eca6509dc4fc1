/*
 * Makes the welcome image activity inject itself through Hilt. The constructor registers a
 * context-available listener; when the context arrives, inject takes the generated component from
 * a lazily created ActivityComponentManager, casts it to WelcomeImageActivityInjector and hands it
 * this activity. hasInjected limits that to one injection, and the default ViewModel factory is
 * replaced by Hilt's activity factory.
 */
package uk.co.valroro.domain.welcome;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class WelcomeImageActivityHiltBase extends WelcomeImageActivity implements GeneratedComponentManager<Object> {
    /**
     * Null until first requested; volatile for the double-checked locking in getComponentManager.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    /**
     * Prevents a repeat injection if the context-available callback fires more than once.
     */
    public boolean hasInjected = false;

    /**
     * Registering here, during construction, puts the listener in place before the activity's
     * context is made available.
     */
    public WelcomeImageActivityHiltBase() {
        registerInjectionListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    // Injects the activity as soon as its context becomes available.
    public final void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                // Injection runs from this callback, once a context exists.
                inject();
            }
        });
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass default factory is passed as the delegate to Hilt's activity factory,
        // which this activity then uses for its view models.
        return DefaultViewModelFactories.getActivityFactory(
                /* activity = */ this,
                super.getDefaultViewModelProviderFactory());
    }

    // Creates the component manager once, guarded by double-checked locking.
    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!hasInjected) {
            // Set before the component call, so a re-entrant inject returns immediately.
            hasInjected = true;
            ((WelcomeImageActivityInjector) this.generatedComponent()).inject((WelcomeImageActivity.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }
}
