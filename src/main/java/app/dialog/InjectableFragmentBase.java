package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.l0_2;

import be.b_2;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import vd.a_2;

/**
 * Base that attaches a Hilt component to BandwidthTestDialog and injects it once on attach.
 */
public abstract class InjectableFragmentBase extends DialogFragment implements b_2
{
    public volatile FragmentComponentManager componentManager;

    public final Object lock = new Object();

    public boolean injected = false;

    @Override
    public LayoutInflater A1(Bundle savedInstanceState)
    {
        LayoutInflater original = super.A1(savedInstanceState);
        // Inflated views get a context tied to this fragment's component.
        return original.cloneInContext(FragmentComponentManager.createInflaterContext(original, this));
    }

    @Override
    public final Object q()
    {
        return getComponentManager().generatedComponent();
    }

    public final FragmentComponentManager getComponentManager()
    {
        // Double-checked locking: volatile field plus lock so only one component manager is
        // created.
        if (componentManager == null)
        {
            synchronized (lock)
            {
                if (componentManager == null)
                {
                    componentManager = createComponentManager();
                }
            }
        }

        return componentManager;
    }


    public FragmentComponentManager createComponentManager()
    {
        return new FragmentComponentManager(this);
    }

    @Override
    public l0_2.b_2 x()
    {
        return yd.a_2.b(this, super.x());
    }


    public ContextWrapper contextWrapper;
    public boolean hasParentContext;

    public final void initContext()
    {
        if (contextWrapper == null)
        {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.n0(), this);
            hasParentContext = a_2.a(super.n0());
        }
    }


    @Override
    public Context n0()
    {
        // Before attach, with no parent context, return null rather than building a wrapper around
        // nothing.
        if (super.n0() == null && !hasParentContext)
        {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Fails if re-attached to a different activity than the one the wrapper was built from.
        be.c_2.d(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        initContext();
        inject();
    }

    public void inject()
    {
        // The flag keeps injection to once even though both onAttach overloads call this.
        if (!injected)
        {
            injected = true;
            ((BandwidthTestDialogInjector) q())
                    .inject((BandwidthTestDialog) be.d_2.a(this));
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        initContext();
        inject();
    }
}
