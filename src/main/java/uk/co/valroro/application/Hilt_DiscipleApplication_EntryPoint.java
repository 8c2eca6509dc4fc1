package uk.co.valroro.application;

import be.b_2;
import be.d_2;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import zd.c_2;

/**
 * Application base that builds the component lazily through the component manager and injects
 * itself once.
 */
public abstract class Hilt_DiscipleApplication_EntryPoint extends DiscipleApplication implements b_2 {
  public final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerAppComponent.builder()
              .module(new c_2(Hilt_DiscipleApplication_EntryPoint.this))
              .build();
        }
      });

  @Override
  public final Object q() {
    return componentManager().generatedComponent();
  }

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  public void injectIfNeeded() {
    // The flag is set before inject runs, so a re-entrant call during injection does not inject
    // twice.
    if (!injected) {
      injected = true;
      ((ApplicationInjector) q()).inject((DiscipleApplication.EntryPoint) d_2.a(this));
    }
  }

  public boolean injected = false;

  @Override
  public void onCreate() {
    // Injection has to finish before super.onCreate so the application's fields are set when its
    // own startup code runs.
    injectIfNeeded();
    super.onCreate();
  }
}
