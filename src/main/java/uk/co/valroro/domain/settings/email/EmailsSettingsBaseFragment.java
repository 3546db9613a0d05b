/*
 * Connects the email settings fragment to dependency injection. Attach creates a single context
 * wrapper from the host context and runs injection once. After that, getContext and the layout
 * inflater expose that wrapper. The component manager is created lazily under a lock on first use,
 * and the view-model factory is wrapped so that view models come from the injection graph.
 */
package uk.co.valroro.domain.settings.email;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class EmailsSettingsBaseFragment extends EmailsSettingsFragment implements GeneratedComponentManager {
    /**
     * Volatile, so the unlocked null check in getComponentManager reads a fully constructed
     * manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper hiltContextWrapper;
    public boolean injected = false;
    public boolean wrapperInitialized;

    @Override
    public Context getContext() {
        boolean detached = true;
        // Detached means no host context and a false wrapperInitialized flag; only that case
        // yields null.
        if (super.getContext() != null || this.wrapperInitialized) {
            detached = false;
        }
        if (detached) {
            return null;
        }
        ensureContextWrapper();
        return this.hiltContextWrapper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hiltContextWrapper;
        // If a wrapper already exists, its activity must match the one now attaching, otherwise
        // the check throws.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater with a fragment-bound wrapper, so inflated views can reach this
        // fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    // The inner check keeps racing threads from building two managers.
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public final void ensureContextWrapper() {
        if (this.hiltContextWrapper == null) {
            // Created once and kept, so repeat calls from getContext or onAttach reuse the same
            // wrapper.
            this.hiltContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Keeps the library flag read from the host context; when it is true, getContext still
            // returns the wrapper after detach.
            this.wrapperInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public void injectIfNeeded() {
        if (!this.injected) {
            // The flag is set before the inject call, so the paired onAttach calls inject only
            // once.
            this.injected = true;
            ((EmailsSettingsComponent) generatedComponent()).inject((EmailsSettingsFragment.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
