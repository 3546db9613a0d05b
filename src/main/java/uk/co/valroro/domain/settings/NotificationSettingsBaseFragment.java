/*
 * Connects the notification settings fragment to dependency injection. Each onAttach overload
 * builds a context wrapper and then injects once, and getContext and the layout inflater hand out
 * that wrapper instead of the host context. The component manager is created lazily under a lock
 * and shared by generatedComponent and injectIfNeeded. Injection therefore happens during attach,
 * when the host activity can be reached.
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

public abstract class NotificationSettingsBaseFragment extends NotificationSettingsFragment implements GeneratedComponentManager {
    /**
     * Written once under componentLock and volatile, so the unlocked first check sees a fully
     * published manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper hiltContextWrapper;
    public boolean injected = false;
    public boolean wrapperInitialized;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater around a wrapper bound to this fragment, so views inflated here
        // resolve dependencies from the fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                // The second null check inside the lock stops two racing threads from each
                // creating a manager.
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public final void ensureContextWrapper() {
        // Built once only; later calls keep the first wrapper even if the host context changes.
        if (this.hiltContextWrapper == null) {
            this.hiltContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Stores the library flag read from the host context; when it is true, getContext
            // keeps returning the wrapper after the host context is gone.
            this.wrapperInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        boolean detached = true;
        // Null is returned only when there is no host context and the stored flag is false.
        if (super.getContext() != null || this.wrapperInitialized) {
            detached = false;
        }
        if (detached) {
            return null;
        }
        ensureContextWrapper();
        return this.hiltContextWrapper;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public void injectIfNeeded() {
        if (!this.injected) {
            // Set first, so injection runs at most once even though both onAttach overloads call
            // this method.
            this.injected = true;
            ((NotificationSettingsComponent) generatedComponent()).inject((NotificationSettingsFragment.EntryPoint) UnsafeCasts.unsafeCast(this));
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
        // On a repeat attach, the existing wrapper must lead back to this same activity; a
        // different activity fails the check.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
