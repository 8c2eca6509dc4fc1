package app.di;

import components.ActivityRetainedComponent;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

import hilt.GeneratedComponent;

/**
 * Joins the retained component with the builder entry point for activity components and the
 * retained-lifecycle entry point.
 */
public abstract class BaseViewModel implements ActivityRetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
}
