/*
 * Application base class that creates the app's dependency component on demand and injects the
 * application before its own onCreate runs.
 */
package uk.co.valroro.application;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

public abstract class Hilt_DiscipleApplication_EntryPoint extends DiscipleApplication implements GeneratedComponentManager<Object> {
  /**
   * The supplier builds DaggerAppComponent with this application as its context module, and the
   * manager calls it when the component is first requested.
   */
  public final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerAppComponent.builder()
              .module(new ApplicationContextModule(Hilt_DiscipleApplication_EntryPoint.this))
              .build();
        }
      });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  /**
   * The injected flag makes injection happen once even if this method is called again.
   */
  public void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((ApplicationInjector) generatedComponent()).inject((DiscipleApplication.EntryPoint) UnsafeCasts.unsafeCast(this));
    }
  }

  public boolean injected = false;

  @Override
  public void onCreate() {
    // Injection comes first so that DiscipleApplication's onCreate already sees its injected
    // fields.
    injectIfNeeded();
    super.onCreate();
  }
}
