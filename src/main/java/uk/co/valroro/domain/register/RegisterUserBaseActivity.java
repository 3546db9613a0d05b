/*
 * Gives the registration activity dependency injection: the constructor registers a listener that
 * injects the activity once it has a context, and the component comes from a manager that is built
 * lazily on first use. The default view-model factory is wrapped by the library's activity
 * factory, so view models are created through the injection graph.
 */
package uk.co.valroro.domain.register;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class RegisterUserBaseActivity extends RegisterUserActivity implements GeneratedComponentManager {
    /**
     * Volatile, so the unlocked check in getComponentManager never sees a manager that is only
     * partly built.
     */
    public volatile ActivityComponentManager componentManager;

    public final ActivityComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                // Checked again under the lock, so two threads that both saw null still create
                // only one manager.
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final Object componentLock = new Object();
    public boolean injected = false;

    public RegisterUserBaseActivity() {
        // Registered in the constructor, so the listener is already in place before the activity
        // receives its context.
        addContextListener();
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void injectIfNeeded() {
        // The flag is set before the inject call, so a repeated context callback does nothing.
        if (!injected) {
            injected = true;
            ((RegisterUserComponent) generatedComponent()).inject((EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void addContextListener() {
        // Injects as soon as the activity has a context.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectIfNeeded();
            }
        });
    }
}
