/*
 * Gives MagicLinkEmailActivity Hilt field injection over BaseActionBarActivity. A listener added
 * in the constructor calls inject when the context becomes available. inject fetches the generated
 * component from a lazily created ActivityComponentManager and passes this activity to it, cast to
 * MagicLinkEmailActivity. The injected flag makes injection happen at most once per instance.
 */
package app.badge;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;

import uk.co.valroro.activity.MagicLinkEmailActivity;

public abstract class MagicLinkEmailActivityBase extends uk.co.valroro.activity.BaseActionBarActivity implements dagger.hilt.internal.GeneratedComponentManager {
    public volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public MagicLinkEmailActivityBase() {
        super();
        registerContextListener();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Takes a fast path without locking once the volatile field is set; otherwise the lock and
        // the second check ensure createComponentManager is called only once.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Not final, so a subclass can supply a different manager; getComponentManager calls this at
     * most once per instance.
     */
    public dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            injected = true;
            // Throws ClassCastException if the generated component does not implement
            // MagicLinkEmailActivityComponent.
            MagicLinkEmailActivityComponent component = (MagicLinkEmailActivityComponent) generatedComponent();
            MagicLinkEmailActivity activityHelper = (MagicLinkEmailActivity) UnsafeCasts.unsafeCast(this);
            component.injectMagicLinkEmailActivity(activityHelper);
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void registerContextListener() {
        addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
}
