package uk.co.valroro.domain.friendsandfollowers;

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
 * Owns a lazily created fragment component and injects itself once during the first attach.
 */
public abstract class FriendsPagerFragmentBase extends FriendsPagerFragment implements c_2 {
    public ContextWrapper componentContext;
    public volatile FragmentComponentManager componentManager;
    public boolean disableGetContextFix;
    public boolean injected = false;
    public final Object componentManagerLock = new Object();

    public final void ensureComponentContext() {
        // Built once from the host context; the flag read alongside it decides how I0 behaves
        // after detaching.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.I0(), this);
            this.disableGetContextFix = od.a_2.a(super.I0());
        }
    }

    public final FragmentComponentManager getComponentManager() {
        // Double-checked locking; the volatile field publishes the manager safely, so the lock is
        // only taken on the first creation.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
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
        // The flag keeps injection to a single run, although both attach callbacks call inject().
        if (!this.injected) {
            this.injected = true;
            ((FriendsPagerFragmentInjector) generatedComponent()).injectFriendsPager((FriendsPagerFragment.EntryPoint) e_2.a(this));
        }
    }

    @Override // td.c_2
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public LayoutInflater X1(Bundle bundle) {
        LayoutInflater inflater = super.X1(bundle);
        // Inflated views receive a context wrapped with this fragment, so they can reach its
        // component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void K1(Activity activity) {
        super.K1(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // Once a wrapper exists, a reattach must be to the same activity; otherwise this check
        // reports an error.
        d_2.d(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentContext();
        inject();
    }

    @Override
    public void L1(Context context) {
        super.L1(context);
        ensureComponentContext();
        inject();
    }

    @Override
    public ViewModelProvider.Factory H() {
        return rd.a_2.b(this, super.H());
    }

    // Returns null while detached unless the context fix is disabled
    @Override
    public Context I0() {
        // When the fix is disabled, the cached wrapper is still returned after the host context is
        // gone.
        if (super.I0() == null && !this.disableGetContextFix) {
            return null;
        }
        ensureComponentContext();
        return this.componentContext;
    }
}
