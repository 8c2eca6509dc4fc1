/*
 * Base activity that injects dependencies into an ImageViewActivity through a lazily created Hilt
 * ActivityComponentManager. The constructor registers a context-available listener, so injection
 * runs as soon as the activity has a context. The component manager is built once under a lock and
 * then reused, and the injected flag limits injection to a single pass.
 */
package app.imageview;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import app.injection.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import uk.co.valroro.domain.image.ImageViewActivity;

public abstract class ImageViewActivityBase extends BaseActivity implements GeneratedComponentManager<Object> {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public ImageViewActivityBase() {
        super();
        registerComponentListener();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final void registerComponentListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectIfNeeded();
            }
        });
    }

    /**
     * Double-checked locking: the volatile read skips the lock after the first call, and the
     * second null check inside the lock stops two threads from each building a manager.
     */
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

    /**
     * The flag is set before injecting, so any repeat call does nothing. The instance must be an
     * ImageViewActivity and the component an ImageViewActivityComponent, or the casts throw.
     */
    public void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ImageViewActivityComponent injector = (ImageViewActivityComponent) generatedComponent();
            injector.injectImageViewActivity((ImageViewActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
