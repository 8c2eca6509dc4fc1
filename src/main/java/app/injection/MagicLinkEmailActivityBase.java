/*
 * Base for MagicLinkEmailActivity that runs Hilt injection. Its constructor registers a listener
 * that calls inject when a context is available. inject creates the ActivityComponentManager on
 * first use, gets the generated component, casts it to MagicLinkEmailInjector and passes the
 * activity to it.
 */
package app.injection;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import uk.co.valroro.activity.BaseActionBarActivity;
import uk.co.valroro.activity.MagicLinkEmailActivity;

public abstract class MagicLinkEmailActivityBase extends BaseActionBarActivity implements GeneratedComponentManager<Object> {
    /**
     * Volatile so that double-checked locking publishes a fully built manager to every thread.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Guards against injecting twice if the context callback fires again.
     */
    public boolean injected = false;

    public MagicLinkEmailActivityBase() {
        registerInjectionListener();
    }

    // Injects dependencies once a context becomes available.
    public final void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    /**
     * Checks once without the lock for speed, then again under componentLock so that only one
     * manager is ever created.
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

    /**
     * Returns the default component manager (an instance of
     * {@link a_2}). Override this method to provide a different component
     * manager instance.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // Set ahead of the call, so a failing injection is not retried. The cast fails at
            // runtime unless this object is a MagicLinkEmailActivity.
            injected = true;
            ((MagicLinkEmailInjector) generatedComponent()).injectMagicLinkEmail(((MagicLinkEmailActivity) UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory is given the superclass factory to fall back on.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

}
