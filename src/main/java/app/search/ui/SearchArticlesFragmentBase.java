/*
 * Gives SearchArticlesFragment Hilt's fragment-level wiring: on attach it wraps the host context,
 * then injects the fragment's fields once through SearchArticlesComponent. A single component
 * manager is built lazily and shared, and getContext, the layout inflater and the default
 * view-model factory all go through it, so inflated views and view models are tied to this
 * fragment's component.
 */
package app.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.fragment.SearchFragment2;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import uk.co.valroro.domain.search.SearchArticlesFragment;

public abstract class SearchArticlesFragmentBase extends SearchFragment2 implements GeneratedComponentManager<Object> {
  public ContextWrapper componentContext;

  public final Object componentLock = new Object();

  /**
   * Double-checked locking in getComponentManager needs this field to be volatile, so that other
   * threads see a manager built under componentLock fully formed.
   */
  public volatile FragmentComponentManager componentManager;

  /**
   * Set from a Hilt flag when the wrapper is built; when true, getContext keeps returning the
   * wrapper after the host context is gone.
   */
  public boolean contextInjected;

  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public Context getContext() {
    // With no host context and the flag off, this returns null like a detached fragment instead of
    // a stale wrapper.
    if (super.getContext() == null && !contextInjected) {
      return null;
    }
    initContextWrapper();
    return componentContext;
  }

  public final FragmentComponentManager getComponentManager() {
    // The unlocked check avoids locking once the manager exists, and the locked re-check stops two
    // threads from each creating one.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public final void initContextWrapper() {
    // The wrapper is built only once, so later attaches reuse it; that is why onAttach(Activity)
    // checks the activity.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  // Members are injected only once, on the first attach.
  public void injectFragmentIfNeeded() {
    if (!injected) {
      // The flag is set before injecting, so a second attach through either overload does not
      // inject again.
      injected = true;
      ((SearchArticlesComponent) this.generatedComponent()).injectSearchArticles((SearchArticlesFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper currentContext = componentContext;
    // A second attach to a different activity throws IllegalStateException, because the wrapper
    // and injected fields still belong to the first activity.
    Preconditions.checkState(currentContext == null || FragmentComponentManager.findActivity(currentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    initContextWrapper();
    injectFragmentIfNeeded();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContextWrapper();
    injectFragmentIfNeeded();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through the cloned inflater see the component wrapper as their context.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
