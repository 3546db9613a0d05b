package uk.co.valroro.domain.article;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import td.c_2;
import td.d_2;
import td.e_2;

/**
 * Has no component of its own; injection goes through the component of the object returned by
 * e_2.a(this).
 */
public abstract class ArticleFragmentBase extends ArticleFragment {
    public ContextWrapper componentContext;
    public boolean disableGetContextFix;
    public boolean injected = false;

    public final void ensureComponentContext() {
        // Built once from the host context; the flag read alongside it decides how I0 behaves
        // after detaching.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.I0(), this);
            this.disableGetContextFix = od.a_2.a(super.I0());
        }
    }

    @Override
    public void inject() {
        // The flag keeps injection to a single run, although both attach callbacks call inject().
        if (!this.injected) {
            this.injected = true;
            ((ArticleFragmentInjector) ((c_2) e_2.a(this)).generatedComponent()).injectArticleFragment((ArticleFragment.EntryPoint) e_2.a(this));
        }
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

    // Returns null while detached unless the context fix is disabled
    @Override
    public Context I0() {
        if (super.I0() == null && !this.disableGetContextFix) {
            return null;
        }
        ensureComponentContext();
        return this.componentContext;
    }
}
