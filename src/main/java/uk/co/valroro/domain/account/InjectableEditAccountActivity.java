/*
 * Wires Hilt dependency injection into EditAccountActivity. The constructor registers a
 * context-available listener, so injection runs when the activity gets its context. injectOnce
 * fetches the activity component from a lazily built ActivityComponentManager and hands this
 * activity, cast to its EntryPoint, to AccountInjector; the injected flag blocks a second
 * injection. The default ViewModel factory is routed through Hilt.
 */
package uk.co.valroro.domain.account;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableEditAccountActivity extends EditAccountActivity implements GeneratedComponentManager<Object> {
    public volatile ActivityComponentManager cachedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public InjectableEditAccountActivity() {
        this.registerInjectionCallback();
    }

    // Injects once the activity's context becomes available.
    public final void registerInjectionCallback() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                InjectableEditAccountActivity.this.injectOnce();
            }
        });
    }

    // Lazily creates the component manager with double-checked locking.
    public final ActivityComponentManager componentManager() {
        if (this.cachedComponentManager == null) {
            synchronized(this.componentLock) {
                if (this.cachedComponentManager == null) {
                    this.cachedComponentManager = this.createComponentManager();
                }
            }
        }
        return this.cachedComponentManager;
    }

    public ActivityComponentManager createComponentManager() {
        // Overridable so a subclass can supply its own manager; componentManager calls it at most
        // once per activity.
        return new ActivityComponentManager(this);
    }

    public void injectOnce() {
        if (!this.injected) {
            // Set before injecting so a repeated or re-entrant call cannot inject twice.
            this.injected = true;
            ((AccountInjector)this.generatedComponent()).injectEditAccount((EditAccountActivity.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the superclass factory as the delegate to Hilt's activity ViewModel factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
