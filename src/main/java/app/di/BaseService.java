package app.di;

import components.ServiceComponent;

import hilt.GeneratedComponent;

import playback.PlaybackServiceInjector;

/**
 * Joins the service component with the playback service injector.
 */
public abstract class BaseService implements ServiceComponent, GeneratedComponent, PlaybackServiceInjector {
}
