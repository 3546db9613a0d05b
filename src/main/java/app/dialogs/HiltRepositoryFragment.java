/*
 * Base dialog fragment that gives its subclass Hilt member injection. On attach it wraps the
 * fragment's context in a component context, then injects once through the generated component
 * cast to RepositoryComponent; the component manager behind that is created lazily and then
 * reused. getContext and the layout inflater both hand out the wrapped context, so views and
 * lookups resolve against this fragment's component, and view models get Hilt's default factory.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class HiltRepositoryFragment extends DialogFragment implements GeneratedComponentManager {

    /**
     * Set from Hilt's get-context flag; when true, getContext keeps returning the wrapper even
     * after the base context is gone.
     */
    public boolean fromHiltContext;
    /**
     * Volatile, so that the double-checked creation in getComponentManager publishes a fully built
     * manager to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public ContextWrapper componentContext;
    public final Object componentLock = new Object();
    /**
     * Guards injectOnce and stays true for the life of the instance, so a reattach does not inject
     * again.
     */
    public boolean injected = false;

    @Override
    public Context getContext() {
        // With no base context and the flag off, the result is null, as for any detached Fragment.
        if (super.getContext() == null && !fromHiltContext) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A reattach must reach the same activity the cached wrapper was built from, because
        // componentContext is never rebuilt; a different activity fails the check.
        Preconditions.checkState(
                componentContext == null
                        || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        ensureComponentContext();
        injectOnce();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectOnce();
    }

    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Second check inside the lock: if two threads both saw null, only one manager is
                // created.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final void ensureComponentContext() {
        // Built at most once; later calls keep the first wrapper and flag even if the base context
        // changes.
        if (componentContext == null) {
            componentContext
                    = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            fromHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    // Injects the fragment's members through the generated component only once.
    public void injectOnce() {
        if (!injected) {
            // Set before injecting, so a reentrant call from inside inject does not inject twice;
            // the cast succeeds only on an UpgradeDialogFragment instance.
            injected = true;
            ((app.dialogs.RepositoryComponent) generatedComponent())
                    .inject(UnsafeCasts.<UpgradeDialogFragment>unsafeCast(this));
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater onto a component-context wrapper, so views inflated for this
        // fragment see the Hilt context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the base factory with Hilt's, and the wrapped factory is the one used for view
        // models.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
