/*
 * Hooks ArticleFragment into dependency injection during attach. Both onAttach overloads first
 * build the wrapped component context if it is missing, then call injectIfNecessary, whose flag
 * allows one injection per instance. Layout inflaters and getContext both hand out wrappers tied
 * to this fragment rather than the bare host context.
 */
package uk.co.valroro.domain.article;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Has no component of its own; injection goes through the component of the object returned by
 * UnsafeCasts.unsafeCast(this).
 */
public abstract class ArticleFragmentBase extends ArticleFragment {
    public ContextWrapper componentContext;
    /**
     * Read from the host context in ensureComponentContext; when true, getContext keeps returning
     * the cached wrapper after super.getContext becomes null.
     */
    public boolean disableGetContextFix;
    public boolean injected = false;

    public final void ensureComponentContext() {
        // Built once from the host context; the flag read alongside it decides how getContext behaves
        // after detaching.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public void injectIfNecessary() {
        if (!this.injected) {
            this.injected = true;
            ((ArticleFragmentInjector) ((GeneratedComponentManager<?>) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectArticleFragment((ArticleFragment.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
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
        injectIfNecessary();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectIfNecessary();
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
