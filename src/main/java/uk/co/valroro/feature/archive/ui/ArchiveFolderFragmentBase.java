package uk.co.valroro.feature.archive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import be.c_2;
import be.d_2;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class ArchiveFolderFragmentBase extends ArchiveFolderFragment implements be.b_2 {

  public ContextWrapper contextWrapper;

  public boolean isHiltContext;

  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  @Override
  public LayoutInflater A1(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.A1(savedInstanceState);
    // Inflated views get a context that resolves to this fragment's component rather than the
    // activity's.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  public final FragmentComponentManager getComponentManager() {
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

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public final void initContext() {
    // Built only on first call, so later context changes never replace the wrapper.
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.n0(), this);
      isHiltContext = vd.a_2.a(super.n0());
    }
  }

  // Injects the members once, through the generated component.
  public void inject() {
    if (!injected) {
      // Set before the call so a re-entrant or repeated attach does not inject twice.
      injected = true;
      ((ArchiveFolderInjector) q()).injectArchiveFolder((ArchiveFolderFragment.EntryPoint) d_2.a(this));
    }
  }

  @Override
  public Context n0() {
    // Returns null while detached unless the wrapper was built for a Hilt context.
    if (super.n0() == null && !isHiltContext) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public void n1(Activity activity) {
    super.n1(activity);
    ContextWrapper wrapper = contextWrapper;
    // Fails if the fragment is reattached to a different activity than the one its wrapper holds.
    c_2.d(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContext();
    inject();
  }

  @Override
  public void o1(Context context) {
    super.o1(context);
    initContext();
    inject();
  }

  @Override
  public final Object q() {
    return getComponentManager().q();
  }

  @Override
  public ViewModelProvider.Factory x() {
    return yd.a_2.b(this, super.x());
  }
}
