/*
 * Adds Hilt-style field injection to StartupActivity in the same shape as HiltMainActivity. A
 * listener added in the constructor injects once the context becomes available, and the component
 * manager is built lazily under a lock. The component is cast to StartupActivityInjector for
 * injection, and Hilt's activity factory wraps the default ViewModel factory.
 */
package uk.co.valroro.activity;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltStartupActivity extends StartupActivity implements GeneratedComponentManager<Object>  {


    public HiltStartupActivity() {
        super();
        // Registering during construction gives every instance the injection listener before any
        // context exists.
        registerInjectionListener();
    }

    public final void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                HiltStartupActivity.this.inject();
            }
        });
    }

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    @Override
    public final Object generatedComponent() {

        return componentManager().generatedComponent();

    }

    /**
     * The lock is entered only while no manager exists, and the second null check stops a
     * duplicate manager.
     */
    public final ActivityComponentManager componentManager() {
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

    public boolean injected = false;

    /**
     * The flag is set before injecting, so later calls do nothing. The cast succeeds only if this
     * instance is a StartupActivity.EntryPoint.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((StartupActivityInjector) generatedComponent()).inject((StartupActivity.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }


    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
