/*
 * Base fragment that connects a list fragment to a per-fragment dependency component. On attach it
 * wraps the host context once and then fills the concrete MusicAlbumsFragment's fields through
 * MusicAlbumsComponent, which it gets from a FragmentComponentManager built on first use.
 * getContext hands out the same wrapper, layout inflation uses a wrapped context, and the default
 * view model factory is routed through DefaultViewModelFactories. Subclasses must be
 * MusicAlbumsFragment instances, because inject casts this to that type.
 */
package app.music.albums;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.fragment.ListFragment;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import uk.co.valroro.domain.music.albums.MusicAlbumsFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt base class that injects {@link MusicAlbumsFragment}.
 */
public abstract class HiltMusicAlbumsFragment extends ListFragment implements GeneratedComponentManager<Object> {
    // ContextWrapper required for using hilt with fragments.
    public ContextWrapper contextWrapper;

    // Read from ContextFix when the context wrapper is created.
    public boolean contextFromActivity;

    // Created lazily by getComponentManager().
    public volatile FragmentComponentManager componentManager;

    /**
     * Guards the one-time creation of componentManager in getComponentManager; it is final so
     * every thread locks the same object.
     */
    public final Object componentLock = new Object();

    public HiltMusicAlbumsFragment() { }

    @Override
    public Context getContext() {
        // After detach the base context is null. With the fix enabled (contextFromActivity false)
        // this returns null; otherwise it keeps returning the wrapper built while the fragment was
        // attached.
        if (super.getContext() == null && !contextFromActivity) {
            return null;
        }
        ensureContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = contextWrapper;
        // A wrapper left from an earlier attach must belong to this same activity, so reattaching
        // the instance to another activity fails here instead of injecting against a stale
        // wrapper.
        Preconditions.checkState(
                wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! " +
                        "Hilt Fragments should not be retained."
        );
        ensureContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        inject();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Checked again under the lock so that two threads racing past the first check
                // build only one manager; the volatile field makes the finished object visible to
                // both.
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

    // Wraps the base context once and reads the context fix flag from it.
    public final void ensureContext() {
        // The wrapper and the flag both come from the context seen at the first call, and later
        // calls keep them, which is why onAttach(Activity) rejects a different activity.
        if (contextWrapper == null) {
            contextWrapper =
                    FragmentComponentManager.createContextWrapper(
                            super.getContext(),
                            this);
            contextFromActivity = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    // Injects the fragment's dependencies once.
    public void inject() {
        if (!injected) {
            // Set before the component call, so a second onAttach finds it already true and
            // injects nothing.
            injected = true;
            MusicAlbumsComponent injector = (MusicAlbumsComponent) generatedComponent();
            injector.inject((MusicAlbumsFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    public boolean injected = false;

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater with a context wrapped around it, so that views inflated for this
        // fragment can reach the fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
