/*
 * Gives the groups dashboard fragment a Hilt component. It holds a FragmentComponentManager
 * created lazily under a lock, a context wrapper made once from the host context, and a one-time
 * injection run from either onAttach overload. getContext and the layout inflater hand out
 * component wrappers instead of the plain context, and the view model factory is routed through
 * Hilt. injectIfNeeded casts both the component and this object, so it only works for a
 * GroupsFragment under a component that implements GroupsInjector.
 */
package groups;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import uk.co.valroro.domain.groups.GroupsFragment;

/**
 * Hilt base of the groups dashboard (GroupsFragment extends it): it keeps one component manager
 * per instance and injects the fragment once, on attach, through GroupsInjector.
 */
public abstract class BaseFragment extends app.fragment.BaseFragment implements GeneratedComponentManagerHolder {
    /**
     * volatile lets the double-checked creation in componentManager() publish a fully built
     * manager to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public ContextWrapper componentContext;
    public boolean disableGetContextFix;
    public boolean injected = false;

    /**
     * Checks once without the lock and again inside it, so concurrent callers create exactly one
     * manager.
     */
    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Only the first call builds the wrapper and reads the getContext fix flag; later attaches
     * keep both.
     */
    public final void initializeComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * injected is set before the call, so an injection that throws is not attempted again on a
     * later attach.
     */
    public void injectIfNeeded() {
        if (!this.injected) {
            this.injected = true;
            ((GroupsInjector) this.generatedComponent()).inject((GroupsFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // After a detach, super.getContext() is null. Normally this then answers null, but if the
        // flag read at attach disabled the fix, it answers the wrapper kept from that attach.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        } else {
            this.initializeComponentContext();
            return this.componentContext;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // A repeated attach must come from the activity the kept wrapper was made for; otherwise
        // checkState throws, since the wrapper and component would belong to the old activity.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initializeComponentContext();
        this.injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // androidx's onAttach(Context) can itself call the Activity overload, so these calls may
        // run twice; the guards inside keep them one-time.
        this.initializeComponentContext();
        this.injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated for this fragment get a clone of the inflater bound to a component
        // context wrapper, not the plain inflater context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory wraps the default one and falls back to it for view models Hilt does not
        // provide.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }
}
