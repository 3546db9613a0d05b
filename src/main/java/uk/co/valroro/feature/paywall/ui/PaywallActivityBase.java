/*
 * Injects the paywall activity's dependencies through Hilt as soon as the activity has a context.
 * The constructor registers a context-available listener that calls injectActivity, so subclasses
 * need not call it themselves. The injector is the component of a lazily built component manager
 * guarded by a lock, and the default view model factory is wrapped over the superclass one.
 */
package uk.co.valroro.feature.paywall.ui;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class PaywallActivityBase extends uk.co.valroro.feature.paywall.ui.PaywallActivity implements GeneratedComponentManager<Object> {
  /**
   * volatile so a manager set under componentLock is seen fully built by readers outside the lock.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Set before inject is called, so injection happens at most once even if the listener fires
   * again or inject throws.
   */
  public boolean injected = false;

  public PaywallActivityBase() {
    super();
    // Registered in the constructor so the listener is in place before any context exists for it
    // to report.
    registerContextAvailableListener();
  }

  public final void registerContextAvailableListener() {
    addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        // Inject as soon as the activity has a context.
        injectActivity();
      }
    });
  }

  /**
   * Double-checked locking: when two threads race past the first null check, the second to enter
   * the lock finds the manager already built and returns it.
   */
  public final ActivityComponentManager getComponentManager() {
    if(componentManager == null) {
      synchronized(componentLock) {
        if(componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public void injectActivity() {
    if (!injected) {
      injected = true;
      // The component must implement PaywallActivityInjector, otherwise this cast throws
      // ClassCastException.
      PaywallActivityInjector _injector = (PaywallActivityInjector) generatedComponent();
      PaywallActivity.EntryPoint _injectEntryPoint = (PaywallActivity.EntryPoint) UnsafeCasts.unsafeCast(this);
      _injector.inject(_injectEntryPoint);
    }
  }

  /**
   * Called at most once per instance from getComponentManager under componentLock.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Keeps the superclass factory as the delegate of the returned factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
