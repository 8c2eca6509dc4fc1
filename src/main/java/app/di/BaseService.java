/*
 * Combines the Hilt service component with the playback service's injector into one abstract type,
 * so a service-scoped object of a concrete subclass can inject the playback service.
 */
package app.di;

import dagger.hilt.android.components.ServiceComponent;

import dagger.hilt.internal.GeneratedComponent;

import playback.PlaybackServiceInjector;

public abstract class BaseService implements ServiceComponent, GeneratedComponent, PlaybackServiceInjector {
}
