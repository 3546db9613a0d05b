/*
 * Connects the video player fragment to dependency injection. Attach builds a context wrapper
 * around the host context and performs a one-time injection through the component. The component
 * is obtained from a manager created lazily under componentLock. getContext and the layout
 * inflater return wrapper-based contexts, and the view-model factory is delegated through the
 * library's fragment factory.
 */
package uk.co.valroro.domain.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class VideoPlayerBaseFragment extends VideoPlayerFragment2 implements GeneratedComponentManager<Object> {
    /**
     * Volatile, so the double-checked creation in getComponentManager publishes a fully built
     * manager.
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
        // Wrapping the inflater's context lets views inflated for the player reach this fragment's
        // component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public Context getContext() {
        boolean detached = true;
        // Returns null only if the host context is null and wrapperInitialized is false.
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
            // Created on the first call only; the stored wrapper is reused after that.
            this.hiltContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Records the library flag read from the host context, which decides whether
            // getContext keeps returning the wrapper once the host is gone.
            this.wrapperInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                // Checked again while holding the lock, so concurrent first calls create just one
                // manager.
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hiltContextWrapper;
        // A wrapper already present must resolve to the same activity, or the state check throws.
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

    public void injectIfNeeded() {
        if (!this.injected) {
            // Set before injecting, so repeated attach calls inject once only.
            this.injected = true;
            ((VideoPlayerComponent) generatedComponent()).inject((VideoPlayerFragment2.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
