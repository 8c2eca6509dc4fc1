package uk.co.valroro.activity;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * The listener is registered in the constructor so injection runs on the first context-available
 * callback, before subclasses read injected fields.
 */
public abstract class HiltMainActivity extends MainActivity implements be.b_2  {


    public HiltMainActivity() {
        super();
        registerInjectionListener();
    }

    public final void registerInjectionListener() {
        D(new c.b_2() {
            @Override
            public void a(Context context) {
                HiltMainActivity.this.inject();
            }
        });
    }

    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    @Override
    public final Object q() {

        return componentManager().generatedComponent();

    }

    /**
     * Lazy, thread-safe creation with a double check on the volatile field; createComponentManager
     * runs once per activity.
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
     * The injected guard makes a repeated callback a no-op.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((MainActivityInjector) q()).inject((MainActivity.EntryPoint) be.d_2.a(this));
        }
    }


    @Override
    public ViewModelProvider.Factory x() {
        return yd.a_2.a(this, super.x());
    }
}
