/*
 * Joins a ConversationsFragment, built on ListFragment, to Hilt. initContext wraps the host
 * context once, componentManager makes the component manager lazily under componentLock, and
 * injectIfNecessary injects through ConversationsFragmentInjector at most once per instance. Both
 * onAttach overloads run these two steps in that order, and getContext returns the same wrapper
 * afterwards. Layout inflation and the default view model factory are also routed through Hilt's
 * helpers.
 */
package messaging;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import uk.co.valroro.domain.messages.ConversationsFragment;

import app.fragment.ListFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltConversationsBaseFragment extends ListFragment implements GeneratedComponentManager<Object> {

    public ContextWrapper contextWrapper;
    public boolean usesHiltContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public Context getContext() {
        // Returns null while detached, unless FragmentGetContextFix.isFragmentGetContextFixDisabled held when the wrapper was
        // first made. Then the old wrapper is still returned.
        if (super.getContext() == null && !usesHiltContext) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails when an earlier attach built a wrapper for a different activity, since
        // contextWrapper and injected are never reset in this class.
        Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(
                        contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be"
                        + " retained.");
        initContext();
        injectIfNecessary();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If both onAttach overloads run for one attach, the second finds the wrapper built and
        // injected set, so it does nothing more.
        initContext();
        injectIfNecessary();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hands the factory from super to Hilt's DefaultViewModelFactories, which returns the
        // factory used for this fragment's view models.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Wraps the inflater's own context on every call instead of reusing contextWrapper, so
        // inflated views get a context tied to this fragment.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final FragmentComponentManager componentManager() {
        // Double-checked locking: the volatile field makes the unlocked read see a finished
        // manager, and the recheck inside the lock keeps two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public final void initContext() {
        if (contextWrapper == null) {
            // Reads super.getContext(), since this.getContext() calls initContext and would
            // recurse.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            usesHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void injectIfNecessary() {
        if (!injected) {
            // Set before injecting, so injection is never retried, even if this inject call threw;
            // the cast throws ClassCastException unless this instance is a ConversationsFragment.
            injected = true;
            ((ConversationsFragmentInjector) generatedComponent()).inject(
                    ((ConversationsFragment) UnsafeCasts.unsafeCast(this)));
        }
    }
}
