/*
 * Connects FriendsPagerFragment to dependency injection. Both onAttach overloads build a wrapped
 * context if it is missing, then call inject, which gets the component through componentManager
 * and injects only on the first call. The manager is reached through componentManager() rather
 * than getComponentManager, and callers outside the class can use it too. Layout inflaters and
 * getContext hand out wrappers tied to this fragment. ViewModels come from a factory wrapped by
 * DefaultViewModelFactories.
 */
package uk.co.valroro.domain.friendsandfollowers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class FriendsPagerFragmentBase extends FriendsPagerFragment implements GeneratedComponentManagerHolder {
    public ContextWrapper componentContext;
    /**
     * Created on first use under componentManagerLock; volatile so the unlocked null test in
     * componentManager() sees a complete object.
     */
    public volatile FragmentComponentManager componentManager;
    /**
     * When true, getContext keeps returning the cached wrapper after super.getContext becomes
     * null.
     */
    public boolean disableGetContextFix;
    /**
     * Set before injecting, so a second call from either onAttach overload does nothing.
     */
    public boolean injected = false;
    public final Object componentManagerLock = new Object();

    public final void ensureComponentContext() {
        // Built once from the host context; the flag read alongside it decides how getContext behaves
        // after detaching.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                // The second null test inside the lock stops two threads that both saw null from
                // each creating a manager.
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

    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((FriendsPagerFragmentInjector) generatedComponent()).injectFriendsPager((FriendsPagerFragment.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The cloned inflater keeps the original's settings but inflates views against a wrapper
        // that carries this fragment.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // A first attach passes because no wrapper exists yet. A later attach fails if the cached
        // wrapper belongs to a different activity, since that wrapper is never rebuilt and
        // injection does not run again.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        inject();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so ViewModels it creates can get dependencies from this
        // fragment's component.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Returns null while detached unless the context fix is disabled
    @Override
    public Context getContext() {
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        }
        // If the host context exists but no wrapper has been built yet, it is built here, so an
        // attached fragment never returns a null wrapper.
        ensureComponentContext();
        return this.componentContext;
    }
}
