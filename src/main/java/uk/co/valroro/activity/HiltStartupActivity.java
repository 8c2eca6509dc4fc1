package uk.co.valroro.activity;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Same setup as HiltMainActivity: injection hooks into the constructor and runs once when a
 * context is available.
 */
public abstract class HiltStartupActivity extends StartupActivity implements be.b_2  {


    public HiltStartupActivity() {
        super();
        registerInjectionListener();
    }

    public final void registerInjectionListener() {
        D(new c.b_2() {
            @Override
            public void a(Context context) {
                HiltStartupActivity.this.inject();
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
     * Double-checked lazy init on a volatile field, so concurrent first calls build one manager.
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
     * The flag is set before calling into the component, so re-entry skips a second injection.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((StartupActivityInjector) q()).inject((StartupActivity.EntryPoint) be.d_2.a(this));
        }
    }


    @Override
    public ViewModelProvider.Factory x() {
        return yd.a_2.a(this, super.x());
    }
}
