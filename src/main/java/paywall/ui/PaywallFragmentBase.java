/*
 * Gives PaywallFragment Hilt injection and Hilt view models. On attach it wraps the host context
 * in a component context, then injects once through PaywallFragmentInjector. getContext and the
 * layout inflater hand out wrapped contexts, so the views and lookups that use them reach the
 * fragment's component. The default view model factory is Hilt's. The component manager is created
 * lazily with double-checked locking and is shared by injection and generatedComponent.
 */
package paywall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PaywallFragment, as the Hilt plugin would generate it: owns the fragment's
 * component manager and injects the fragment once, on its first attach.
 */
public abstract class PaywallFragmentBase extends PaywallFragment implements GeneratedComponentManagerHolder {
  /**
   * Built once per instance from the first attached context; null before the first attach.
   */
  private ContextWrapper componentContext;

  /**
   * Declared volatile for the double-checked creation in componentManager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public Context getContext() {
    // Before attach or after detach, super returns null, and so does this instead of the kept
    // wrapper.
    if (super.getContext() == null) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The wrapper is built once and keeps its first activity, so reattaching this instance to a
    // different activity fails here at once.
    Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    // Fragment.onAttach(Context) also calls the Activity overload, so both paths reach inject; the
    // injected flag lets only the first one inject.
    inject();
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      // Wraps the raw host context from super, never the wrapper itself.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Clones the inflater onto a wrapper, so inflated views get a context tied to this fragment's
    // component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      // The flag is set first, so a failing inject is not retried on a later attach.
      injected = true;
      ((PaywallFragmentInjector) generatedComponent()).inject(UnsafeCasts.<PaywallFragment>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps super's factory so Hilt-injected view models can be created, falling back to super's
    // factory for the others.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
