/*
 * Supplies Hilt field injection for a fragment built on DeleteAccountFragment. Either onAttach
 * override wraps the host context in a FragmentComponentManager wrapper, then injects once through
 * the generated component cast to FragmentInjector. The component manager is created lazily under
 * a lock and shared through generatedComponent. The wrapped context also backs getContext, the
 * layout inflater and the default ViewModel factory.
 */
package app.injection;

import app.account.dialogs.DeleteAccountFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

public abstract class HiltFragment extends DeleteAccountFragment implements GeneratedComponentManagerHolder {
	public ContextWrapper contextWrapper;
	public volatile FragmentComponentManager componentManagerField;
	public boolean disableGetContextFix;
	public final Object componentManagerLock = new Object();
	public boolean injected = false;

	@Override
	public Context getContext() {
		// With no base context, null is returned unless the flag read in initializeContext turned
		// this behavior off, in which case the wrapper is returned.
		if (super.getContext() == null && !disableGetContextFix) {
			return null;
		} else {
			initializeContext();
			return contextWrapper;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ContextWrapper contextWrapper2 = contextWrapper;
		// A retained fragment reattached to another activity would keep a wrapper for the old
		// activity, so that mismatch fails this check.
		Preconditions.checkState(
			contextWrapper2 == null || FragmentComponentManager.findActivity(contextWrapper2) == activity,
			"onAttach called multiple times with different Context! Hilt Fragments should not be retained."
		);
		initializeContext();
		injectOnce();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		initializeContext();
		injectOnce();
	}

	public FragmentComponentManager createComponentManager() {
		return new FragmentComponentManager(this);
	}

	@Override
	public final Object generatedComponent() {
		return componentManager().generatedComponent();
	}

	public final FragmentComponentManager componentManager() {
		// Double-checked locking: the volatile field lets the common path skip the lock, and the
		// second check stops two threads from creating two managers.
		if (componentManagerField == null) {
			synchronized (componentManagerLock) {
				if (componentManagerField == null) {
					componentManagerField = createComponentManager();
				}
			}
		}
		return componentManagerField;
	}

	public final void initializeContext() {
		// Built only once, so later attaches reuse the same wrapper; this is why
		// onAttach(Activity) checks that the wrapper belongs to the same activity.
		if (contextWrapper == null) {
			contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}

	public void injectOnce() {
		if (!injected) {
			// The flag is set before injecting, so later attaches do not inject again.
			injected = true;
			((FragmentInjector) generatedComponent()).inject(dagger.hilt.internal.UnsafeCasts.<BackToolbarFragment>unsafeCast(this));
		}
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
		// Clones the inflater so that the views it inflates see the Hilt context wrapper.
		return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
	}

	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
	}
}
