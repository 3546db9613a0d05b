/*
 * Builds the activity's Hilt component lazily and injects SelectGroupActivity through it once,
 * when the context becomes available during creation. That happens before onCreate runs, so
 * injected fields are set by then. The component manager uses double-checked locking on
 * componentLock, and the volatile field makes the finished object visible to other threads.
 * Default view models come from Hilt's activity factory.
 */
package uk.co.valroro.domain.groupselect;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of SelectGroupActivity, as the Hilt plugin makes it: injects the activity through its
 * component once a context is available.
 */
public abstract class SelectGroupActivityBase extends uk.co.valroro.activity.BaseActionBarActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    /** What the activity component implements to inject SelectGroupActivity. */
    public interface Injector {
        void injectSelectGroupActivity(SelectGroupActivity activity);
    }

    public SelectGroupActivityBase() {
        super();
        addOnContextAvailableListener(context -> inject());
    }

    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    public void inject() {
        // The flag turns every call after the first into a no-op.
        if (!injected) {
            injected = true;
            ((Injector) generatedComponent()).injectSelectGroupActivity((SelectGroupActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so Hilt view models can be created; others fall back to the
        // wrapped factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
