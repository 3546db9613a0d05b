/*
 * Hooks the immersive wall pager fragment into Hilt. A component manager is created lazily, once,
 * behind componentLock, and its component doubles as the WallPagerImmersiveInjector. On attach the
 * fragment wraps the host context, rejects a re-attach to a different activity, and injects its
 * members a single time. getContext and the layout inflater both hand out the wrapped context, and
 * the default view model factory is layered over the superclass one. In the code shown, injection
 * is triggered only from onAttach, so injected fields are unset until the fragment first attaches.
 */
package uk.co.valroro.domain.wall.immersive;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class WallPagerImmersiveFragmentBase extends uk.co.valroro.domain.wall.immersive.WallPagerImmersiveFragment implements GeneratedComponentManager<Object> {
  /**
   * The wrapped host context; built lazily by initContext and kept for the life of the instance.
   */
  public ContextWrapper contextWrapper;

  /**
   * Taken from FragmentGetContextFix when the wrapper is built; a false value makes getContext
   * return null while the fragment has no underlying context.
   */
  public boolean contextFixEnabled;

  /**
   * volatile so that a thread reading it outside the lock sees either null or a fully built
   * manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Marked true before inject is called, so injection is attempted at most once per instance, even
   * if it throws.
   */
  public boolean injected = false;

  @Override
  public Context getContext() {
    // Every call except the no-context, flag-false case ends with the cached wrapper, created on
    // demand.
    if(super.getContext() == null && !contextFixEnabled) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Check if multiple contexts are being used
    ContextWrapper contextWrapper = this.contextWrapper;
    // Nothing to compare on the first attach, as the wrapper is still null; on later attaches,
    // IllegalStateException is thrown if the wrapper's activity differs from this activity.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContext();
    injectFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    // Mirrors the Activity overload minus the activity check; because of the injected flag,
    // running both overloads still injects only once.
    injectFragment();
  }

  /**
   * Double-checked locking: the unlocked test makes the common path cheap, and the locked re-test
   * ensures that two threads racing past the first check end up sharing one manager.
   */
  public final FragmentComponentManager getComponentManager() {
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
    // injectFragment casts this to WallPagerImmersiveInjector; a component that does not implement
    // it makes that cast throw ClassCastException.
    return getComponentManager().generatedComponent();
  }

  public final void initContext() {
    if(contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Wrapper and flag are fixed at the first call; later changes to the underlying context are
      // not picked up.
      contextFixEnabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public void injectFragment() {
    if (!injected) {
      injected = true;
      WallPagerImmersiveInjector _injector = (WallPagerImmersiveInjector) generatedComponent();
      WallPagerImmersiveFragment.EntryPoint _injectEntryPoint = (WallPagerImmersiveFragment.EntryPoint) UnsafeCasts.unsafeCast(this);
      // Gives the component this fragment through its EntryPoint type so the injected members can
      // be assigned.
      _injector.inject(_injectEntryPoint);
    }
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    // The cloned inflater carries a wrapper around the base inflater and this fragment, which
    // inflated views receive as their context.
    return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is kept as the delegate of the factory returned here.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Reached once per instance, from getComponentManager under componentLock; an override decides
   * which manager backs injection.
   */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }
}
