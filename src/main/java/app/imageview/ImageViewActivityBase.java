package app.imageview;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import app.injection.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import uk.co.valroro.domain.image.ImageViewActivity;

/**
 * Activity base that lazily builds its injection component and injects the concrete activity once,
 * when the context becomes available.
 */
public abstract class ImageViewActivityBase extends BaseActivity implements be.b_2 {

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public ImageViewActivityBase() {
        super();
        // Registered in the constructor so injection runs before any later lifecycle step can read
        // injected fields.
        registerComponentListener();
    }

    @Override
    public final Object q() {
        return getComponentManager().q();
    }

    public final void registerComponentListener() {
        D(new c.b_2() {
            @Override
            public void a(Context context) {
                injectIfNeeded();
            }
        });
    }

    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking: the volatile field makes the unlocked read see a fully built
        // manager, and the lock keeps two threads from creating two managers.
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

    public void injectIfNeeded() {
        // Flag is set before injecting, so a repeated callback never injects twice.
        if (!injected) {
            injected = true;
            ImageViewActivityComponent injector = (ImageViewActivityComponent) q();
            injector.injectImageViewActivity((ImageViewActivity) be.d_2.a(this));
        }
    }

    @Override
    public ViewModelProvider.Factory x() {
        return yd.a_2.a(this, super.x());
    }
}
