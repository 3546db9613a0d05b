/*
 * Wires dependency injection into EditAccountActivity. The constructor registers a listener, so
 * inject runs when the activity gets a context. inject asks a lazily created
 * ActivityComponentManager for the component and passes the activity to injectEditAccount. The
 * component manager, its lock and the injected flag are per-instance state shared by these
 * methods.
 */
package uk.co.valroro.domain.account;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class EditAccountActivityBase extends EditAccountActivity implements GeneratedComponentManager {
    /**
     * Created on first use in getComponentManager; volatile so the unlocked null test sees a fully
     * built manager.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Set before injecting, so a later inject call does nothing.
     */
    public boolean injected = false;

    public EditAccountActivityBase() {
        addInjectionListener();
    }

    // Injection runs once a context becomes available to the activity
    public final void addInjectionListener() {
        addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                EditAccountActivityBase.this.inject();
            }
        });
    }

    public final ActivityComponentManager getComponentManager() {
        // The second null test inside the lock stops two threads that both saw null from each
        // creating a manager.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((EditAccountInjector) generatedComponent()).injectEditAccount((EditAccountActivity.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the activity's default factory so ViewModels it creates can get dependencies from
        // the injection component.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
