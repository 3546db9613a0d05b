package uk.co.valroro.domain.members.directory;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import td.c_2;
import td.d_2;
import td.e_2;

/**
 * Hilt base for the fragment. It keeps one component manager per instance and injects the fragment
 * once, on attach.
 */
public abstract class MembersDirectoryFragmentBase extends MembersDirectoryFragment implements c_2 {
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper componentContext;
    public boolean disableGetContextFix;
    /**
     * Set before injecting so that a second attach callback never injects twice.
     */
    public boolean injected = false;

    public final FragmentComponentManager componentManager() {
        // Double-checked lazy creation of the component manager
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void initializeComponentContext() {
        // The wrapper is built only once. Later calls keep the first context, even after a
        // reattach.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.I0(), this);
            this.disableGetContextFix = od.a_2.a(super.I0());
        }

    }

    public void injectIfNeeded() {
        if (!this.injected) {
            // The flag flips before the inject call, so an inject that throws is not retried.
            this.injected = true;
            ((MembersDirectoryFragmentInjector)this.generatedComponent()).inject((MembersDirectoryFragment.EntryPoint)e_2.a(this));
        }

    }

    /**
     * Returns the wrapped context rather than the raw one, so lookups see this fragment's
     * component.
     */
    @Override
    public Context I0() {
        // A detached fragment reports no context unless the get-context fix is disabled
        if (super.I0() == null && !this.disableGetContextFix) {
            return null;
        } else {
            this.initializeComponentContext();
            return this.componentContext;
        }
    }

    @Override
    public void K1(Activity activity) {
        super.K1(activity);
        // Read before reinitialising. The condition holds only on first attach or on reattach to
        // the same activity.
        ContextWrapper wrapper = this.componentContext;
        d_2.d(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initializeComponentContext();
        this.injectIfNeeded();
    }

    @Override
    public void L1(Context context) {
        super.L1(context);
        this.initializeComponentContext();
        this.injectIfNeeded();
    }

    @Override
    public LayoutInflater X1(Bundle savedInstanceState) {
        LayoutInflater inflater = super.X1(savedInstanceState);
        // Clone the inflater so that views inflated here get a context wrapped for this fragment.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory H() {
        return rd.a_2.b(this, super.H());
    }

    /**
     * The component manager is created on first use and reused afterwards.
     */
    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }
}
