/*
 * Gives the media viewing activity Hilt injection, triggered when its context becomes available. A
 * listener added in the constructor calls inject, and inject fetches the activity component
 * through getComponentManager. It casts that component to MediaViewActivityInjector and passes
 * this activity, cast to MediaViewActivity, to have its fields filled. The component manager is
 * built lazily and only once, guarded by componentLock. The injected flag makes every inject call
 * after the first do nothing. ViewModels come from a factory that wraps the superclass default.
 */
package app.mediaviewer;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import app.injection.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import uk.co.valroro.domain.video.MediaViewActivity;

/**
 * Base class that provides access to hilt component.
 * The component manager is created lazily on first access.
 */
public abstract class BaseMediaViewActivity extends BaseActivity implements GeneratedComponentManager<Object> {
    /**
     * Marked volatile so that the unlocked first read in getComponentManager never sees a partly
     * constructed manager.
     */
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentLock = new Object();

    // Track whether or not we've injected dependencies
    public boolean injected = false;

    public BaseMediaViewActivity() {
        super();
        // Runs during construction, before the activity has a context, so the listener is in place
        // when the context arrives.
        setupInjection();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final void setupInjection() {
        // inject() runs when the listener is called with a context
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking: the first test skips the lock after creation, and the second
        // prevents a duplicate manager when threads race.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public void inject() {
        boolean isNotInjected = !injected;
        if (isNotInjected) {
            // Set before injecting, so an exception during injection leaves the activity marked
            // injected and it is not retried.
            injected = true;
            MediaViewActivityInjector entryPoint = (MediaViewActivityInjector) generatedComponent();
            // Holds only when the runtime class is a MediaViewActivity; otherwise the cast throws.
            entryPoint.injectMediaViewActivity((MediaViewActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
