package uk.co.valroro.feature.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.l0_2;

public abstract class EmailConfirmationFragmentBase extends EmailConfirmationFragment implements be.b_2 {
  public ContextWrapper componentContextWrapper;

  public boolean isWrappedContext;

  public volatile dagger.hilt.android.internal.managers.g_2 componentManagerInstance;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  @Override
  public LayoutInflater A1(Bundle savedInstanceState) {
    LayoutInflater inflater = super.A1(savedInstanceState);
    // Clones the inflater so views inflated by this fragment see the wrapped component context.
    return inflater.cloneInContext(dagger.hilt.android.internal.managers.g_2.c(inflater, this));
  }

  @Override
  public Context n0() {
    // Returns null before attach unless a wrapped context was already recorded, so callers must
    // handle null early in the lifecycle.
    if (super.n0() == null && !isWrappedContext) {
      return null;
    }
    ensureComponentContext();
    return componentContextWrapper;
  }

  @Override
  public void n1(Activity activity) {
    super.n1(activity);
    ContextWrapper contextWrapper = componentContextWrapper;
    // Fails if the fragment is attached again to a different activity, since the cached wrapper
    // would still point at the old one.
    be.c_2.d(contextWrapper == null
            || dagger.hilt.android.internal.managers.g_2.d(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    // The wrapper must exist before injection, because the component lookup can depend on the
    // attached context.
    ensureComponentContext();
    injectOnce();
  }

  @Override
  public void o1(Context context) {
    super.o1(context);
    ensureComponentContext();
    injectOnce();
  }

  @Override
  public final Object q() {
    return componentManager().q();
  }

  /**
   * Double-checked locking: the volatile field makes the unlocked read see a fully built manager,
   * and the lock keeps two threads from creating two.
   */
  public final dagger.hilt.android.internal.managers.g_2 componentManager() {
    if (componentManagerInstance == null) {
      synchronized (componentManagerLock) {
        if (componentManagerInstance == null) {
          componentManagerInstance = createComponentManager();
        }
      }
    }
    return componentManagerInstance;
  }

  public dagger.hilt.android.internal.managers.g_2 createComponentManager() {
    return new dagger.hilt.android.internal.managers.g_2(this);
  }

  @Override
  public l0_2.b_2 x() {
    return yd.a_2.b(this, super.x());
  }

  public final void ensureComponentContext() {
    if (componentContextWrapper == null) {
      // Built only once, from the first base context seen; later attaches reuse it.
      componentContextWrapper = dagger.hilt.android.internal.managers.g_2.b(super.n0(), this);
      isWrappedContext = vd.a_2.a(super.n0());
    }
  }

  public void injectOnce() {
    // The flag is set before injecting so that a second attach callback does not inject twice.
    if (!injected) {
      injected = true;
      ((EmailConfirmationFragmentEntryPoint) q()).inject(
          (EmailConfirmationFragment.EmailConfirmationDialog) be.d_2.a(this));
    }
  }
}
