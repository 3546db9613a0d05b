/*
 * Adds Hilt injection to a fragment and routes its context, layout inflation and default ViewModel
 * factory through the fragment's component. The component manager is made on first use under
 * componentLock. onAttach then builds the context wrapper and calls injectIfNeeded, which casts
 * the component to MembersDirectoryFragmentInjector and injects exactly once. Nothing here resets
 * componentContext or injected, so they hold the state from the first attach for the rest of the
 * instance's life.
 */
package uk.co.valroro.domain.members.directory;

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

public abstract class MembersDirectoryFragmentBase extends MembersDirectoryFragment implements GeneratedComponentManagerHolder {
    /**
     * Volatile so that the lock-free null check in componentManager() sees a fully published
     * manager.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper componentContext;
    public boolean disableGetContextFix;
    public boolean injected = false;

    public final FragmentComponentManager componentManager() {
        // Double-checked lazy creation of the component manager
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                // The repeated check inside the lock stops a second manager being made when two
                // threads both saw null.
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
        if (this.componentContext == null) {
            // The base context comes from super.getContext(). Calling getContext() here would
            // re-enter this method through the override.
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }

    }

    public void injectIfNeeded() {
        if (!this.injected) {
            // The flag is flipped before injection, so any later onAttach call, including the
            // other overload on the same attach, returns early.
            this.injected = true;
            ((MembersDirectoryFragmentInjector)this.generatedComponent()).inject((MembersDirectoryFragment.EntryPoint)UnsafeCasts.unsafeCast(this));
        }

    }

    @Override
    public Context getContext() {
        // A detached fragment reports no context unless the get-context fix is disabled
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        } else {
            this.initializeComponentContext();
            return this.componentContext;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Captured before initializeComponentContext, because after that call the field is always
        // set and an earlier attach could no longer be detected.
        ContextWrapper wrapper = this.componentContext;
        // Rejects re-attaching to a different activity, because the existing wrapper would still
        // refer to the first activity.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initializeComponentContext();
        this.injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.initializeComponentContext();
        this.injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone's context is a wrapper bound to this fragment, so inflated views can resolve
        // its component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory keeps the superclass factory as its fallback.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }
}
