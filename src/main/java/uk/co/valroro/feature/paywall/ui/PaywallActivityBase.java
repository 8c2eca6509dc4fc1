package uk.co.valroro.feature.paywall.ui;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

public abstract class PaywallActivityBase extends PaywallActivity implements be.b_2 {

  public volatile dagger.hilt.android.internal.managers.a_2 componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public PaywallActivityBase() {
    super();

    // Registered in the constructor so the callback exists before any context is delivered.
    registerInjectionCallback();
  }

  // Injects once the context becomes available.
  public final void registerInjectionCallback() {
    D(new c.b_2() {
       @Override
       public void a(Context context) {
        inject();}
       });
  }

  public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
    // Double-checked locking: the volatile field lets the unlocked read skip the lock once the
    // manager exists.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public dagger.hilt.android.internal.managers.a_2 createComponentManager() {
    return new dagger.hilt.android.internal.managers.a_2(this);
  }

  public void inject() {
    // The flag keeps injection to one run even if the callback fires again.
    if (!injected) {
      injected = true;
      ((PaywallActivityInjector) q()).injectPaywallActivity((PaywallActivity.EntryPoint) be.d_2.a(this));
    }
  }

  @Override
  public final Object q() {
    return getComponentManager().q();
  }

  @Override
  public ViewModelProvider.Factory x() {
    return yd.a_2.a(this, super.x());
  }
}
