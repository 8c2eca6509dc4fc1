/*
 * Adds Hilt-style field injection to MainActivity. The constructor registers a listener that
 * injects once the activity's context becomes available. The component manager is created lazily
 * under a lock, and the component is cast to MainActivityInjector to fill the activity's fields.
 * ViewModels come from Hilt's activity factory wrapped around the default one.
 */
package uk.co.valroro.activity;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltMainActivity extends MainActivity implements GeneratedComponentManager<Object>  {


    public HiltMainActivity() {
        super();
        // Registering during construction gives every instance the injection listener.
        registerInjectionListener();
    }

    public final void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                HiltMainActivity.this.inject();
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
     * Double-checked locking on the volatile field yields exactly one manager even if two threads
     * ask at once.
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
     * The injected flag turns repeat calls into no-ops. The cast succeeds only if this instance is
     * a MainActivity.EntryPoint.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((MainActivityInjector) generatedComponent()).inject((MainActivity.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }


    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
