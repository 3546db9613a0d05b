/*
 * Adds Hilt dependency injection to MainActivity. The constructor registers a context listener,
 * and when the context arrives it calls inject(), which asks the activity component to fill the
 * activity's fields at most once. The component manager is built lazily under a lock on its first
 * request. The default ViewModel factory is wrapped so that ViewModels can also be supplied by the
 * component.
 */
package uk.co.valroro.activity;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

public abstract class HiltMainActivity extends MainActivity implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public HiltMainActivity() {
        // Registering here, before any lifecycle callback, means inject() runs as soon as the
        // androidx context-aware helper reports the context.
        registerContextListener();
    }

    @Override
    public final java.lang.Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager componentManager() {
        // Double-checked locking: the volatile read lets later calls skip the lock, and the second
        // null check inside the lock stops two threads from each building a manager.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public void inject() {
        // The flag makes a repeated context callback harmless, because only the first call
        // injects.
        if (!this.injected) {
            this.injected = true;
            ((MainActivityGeneratedInjector) generatedComponent()).injectMainActivity((MainActivity.EntryPoint) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passing the superclass factory lets Hilt's wrapper fall back to it for ViewModels the
        // component does not provide.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                HiltMainActivity.this.inject();
            }
        });
    }
}
