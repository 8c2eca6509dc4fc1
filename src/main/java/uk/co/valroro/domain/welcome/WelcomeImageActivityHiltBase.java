package uk.co.valroro.domain.welcome;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import be.d_2;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Hilt base for WelcomeImageActivity: injects it once its context becomes available.
 */
public abstract class WelcomeImageActivityHiltBase extends WelcomeImageActivity implements be.b_2 {
    /**
     * Written at most once, under componentLock; volatile so a thread skipping the lock sees a
     * fully built manager.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public boolean hasInjected = false;

    public WelcomeImageActivityHiltBase() {
        // Registered in the constructor so the listener is in place before any context arrives.
        registerInjectionListener();
    }

    @Override
    public final Object q() {
        return getComponentManager().q();
    }

    // Injects the activity as soon as its context becomes available.
    public final void registerInjectionListener() {
        D(new c.b_2() {
            @Override
            public void a(Context context) {
                inject();
            }
        });
    }

    @Override
    public ViewModelProvider.Factory x() {
        return yd.a_2.a(
                /* activity = */ this,
                super.x());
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
            // Flag is set before the injector runs, so repeated context callbacks never inject
            // twice.
            hasInjected = true;
            ((WelcomeImageActivityInjector) this.q()).inject((WelcomeImageActivity.EntryPoint) d_2.a(this));
        }
    }
}
