package uk.co.valroro.domain.account;

import android.content.Context;

import androidx.lifecycle.l0_2;

import dagger.hilt.android.internal.managers.a_2;

/**
 * Base activity that lazily creates its component and injects the activity exactly once.
 */
public abstract class InjectableEditAccountActivity extends EditAccountActivity implements be.b_2 {
    public volatile a_2 cachedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public InjectableEditAccountActivity() {
        // Registered in the constructor so injection happens before the activity's
        // context-dependent setup runs.
        this.registerInjectionCallback();
    }

    // Injects once the activity's context becomes available.
    public final void registerInjectionCallback() {
        D(new c.b_2() {
            @Override
            public void a(Context context) {
                InjectableEditAccountActivity.this.injectOnce();
            }
        });
    }

    // Lazily creates the component manager with double-checked locking.
    public final a_2 componentManager() {
        if (this.cachedComponentManager == null) {
            synchronized(this.componentLock) {
                if (this.cachedComponentManager == null) {
                    this.cachedComponentManager = this.createComponentManager();
                }
            }
        }
        return this.cachedComponentManager;
    }

    public a_2 createComponentManager() {
        return new a_2(this);
    }

    /**
     * The flag is set before injecting, so a second callback never injects twice; not
     * synchronized, so it assumes calls on one thread.
     */
    public void injectOnce() {
        if (!this.injected) {
            this.injected = true;
            ((AccountInjector)this.q()).injectEditAccount((EditAccountActivity.EntryPoint) be.d_2.a(this));
        }
    }

    @Override
    public final Object q() {
        // Any call here forces creation of the component manager.
        return this.componentManager().q();
    }

    @Override
    public l0_2.b_2 x() {
        return yd.a_2.a(this, super.x());
    }
}
