package app.injection;

import android.content.Context;

import be.b_2;

import dagger.hilt.android.internal.managers.a_2;

import uk.co.valroro.activity.BaseActionBarActivity;
import uk.co.valroro.activity.MagicLinkEmailActivity;

/**
 * Creates its component manager lazily and injects into itself once the listener registered in the
 * constructor fires.
 */
public abstract class MagicLinkEmailActivityBase extends BaseActionBarActivity implements b_2 {
    /**
     * Volatile so the double-checked creation in componentManager publishes the instance to other
     * threads.
     */
    public volatile a_2 componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public MagicLinkEmailActivityBase() {
        // Registered in the constructor so it is in place before any context arrives.
        registerInjectionListener();
    }

    // Injects dependencies once a context becomes available.
    public final void registerInjectionListener() {
        D(new c.b_2() {
            @Override
            public void a(Context context) {
                inject();
            }
        });
    }

    public final a_2 componentManager() {
        // The first check skips the lock once the manager exists; the second check inside the lock
        // stops two threads from both creating one.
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
    public a_2 createComponentManager() {
        return new a_2(this);
    }

    public void inject() {
        // The flag makes injection happen only once, even if the listener fires again.
        if (!injected) {
            injected = true;
            ((MagicLinkEmailInjector) q()).injectMagicLinkEmail(((MagicLinkEmailActivity) be.d_2.a(this)));
        }
    }

    @Override
    public final Object q() {
        return componentManager().q();
    }

    @Override
    public androidx.lifecycle.l0_2.b_2 x() {
        return yd.a_2.a(this, super.x());
    }

}
