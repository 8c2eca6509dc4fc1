/*
 * Gives a service Hilt injection. onCreate injects before calling super.onCreate, componentManager
 * lazily builds one ServiceComponentManager under a lock, and generatedComponent fetches the
 * component through it. Injection treats the component as a PlaybackServiceInjector and the
 * service as a MediaPlayerService3, so the subclass is expected to be that service.
 */
package base;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import playback.PlaybackServiceInjector;

import uk.co.valroro.domain.music.player.service.MediaPlayerService3;

/**
 * Base class that wires a Hilt service component into the music playback service: its fields are
 * filled in onCreate, before the subclass's own onCreate body runs.
 */
public abstract class BaseService extends Service implements GeneratedComponentManagerHolder {
    /**
     * Volatile, so a thread that sees it non-null also sees a fully built manager; the
     * double-checked lock in componentManager relies on this.
     */
    private volatile ServiceComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }

    /** Returns the component manager, creating it once on first use. */
    @Override
    public final ServiceComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    protected void inject() {
        // The flag keeps a second inject call from filling the fields again.
        if (!injected) {
            injected = true;
            ((PlaybackServiceInjector) generatedComponent())
                    .inject(UnsafeCasts.<MediaPlayerService3>unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
