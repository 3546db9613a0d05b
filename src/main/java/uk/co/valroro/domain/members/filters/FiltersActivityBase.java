/*
 * Lazily builds the activity's Hilt component and injects FiltersActivity through it once, when
 * the context becomes available during creation. That comes before onCreate, so injected fields
 * are ready there. componentManager is built with double-checked locking on componentLock, and the
 * volatile field makes the finished object visible to other threads. Hilt's activity factory
 * supplies the default view models.
 */
package uk.co.valroro.domain.members.filters;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of FiltersActivity, as the Hilt plugin makes it: injects the activity through its
 * component once a context is available.
 */
public abstract class FiltersActivityBase extends uk.co.valroro.activity.BaseActionBarActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    /** What the activity component implements to inject FiltersActivity. */
    public interface Injector {
        void injectFiltersActivity(FiltersActivity activity);
    }

    public FiltersActivityBase() {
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
        // The flag makes every later call do nothing.
        if (!injected) {
            injected = true;
            ((Injector) generatedComponent()).injectFiltersActivity((FiltersActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so Hilt view models can be created, and falls back to it for
        // the rest.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
