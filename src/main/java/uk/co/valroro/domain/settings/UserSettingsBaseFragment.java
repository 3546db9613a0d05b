/*
 * Connects the user settings fragment to dependency injection. During either onAttach overload it
 * builds one context wrapper around the host context and then injects once. Later calls to
 * getContext and onGetLayoutInflater return contexts based on that wrapper rather than the raw
 * host. A lazily created component manager, guarded by componentLock, serves both
 * generatedComponent and injectIfNeeded.
 */
package uk.co.valroro.domain.settings;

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

public abstract class UserSettingsBaseFragment extends UserSettingsFragment2 implements GeneratedComponentManager {
    /**
     * Volatile, so a reader outside the lock never sees a half-built manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper hiltContextWrapper;
    public boolean injected = false;
    public boolean wrapperInitialized;

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated by this fragment get a context tied to the fragment's component rather
        // than the plain host context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public Context getContext() {
        boolean detached = true;
        // Null is returned only while there is no host context and wrapperInitialized is false;
        // otherwise the wrapper is created if needed and returned.
        if (super.getContext() != null || this.wrapperInitialized) {
            detached = false;
        }
        if (detached) {
            return null;
        }
        ensureContextWrapper();
        return this.hiltContextWrapper;
    }

    public final void ensureContextWrapper() {
        if (this.hiltContextWrapper == null) {
            this.hiltContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Holds the library flag read from the host context, which lets getContext keep
            // answering after the fragment loses its host.
            this.wrapperInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void injectIfNeeded() {
        if (!this.injected) {
            // Marked before injecting, so the second onAttach overload or a later call skips
            // injection.
            this.injected = true;
            ((UserSettingsComponent) generatedComponent()).inject((UserSettingsFragment2.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hiltContextWrapper;
        // A second attach with a wrapper already present must resolve to the same activity, or the
        // state check throws.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                // Rechecked inside the lock, so only one manager is ever stored.
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
