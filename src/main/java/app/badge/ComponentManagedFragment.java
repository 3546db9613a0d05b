/*
 * A base FragmentActivity that builds its Hilt ActivityComponentManager on first use. It then
 * injects itself through the generated component, viewed as an InvisibleLogoutActivityHelper. The
 * constructor registers a context-available listener, so inject runs once the context is
 * dispatched. The injected flag limits injection to a single run even if the listener fires again.
 */
package app.badge;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;

import uk.co.valroro.activity.InvisibleLogoutActivityHelper;

public abstract class ComponentManagedFragment extends androidx.fragment.app.FragmentActivity implements dagger.hilt.internal.GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public ComponentManagedFragment() {
        super();
        registerContextListener();
    }

    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking: the volatile field lets a later reader skip the lock. The second
        // null check under componentLock stops two racing threads from each creating a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            // The flag is set before the component call, so a re-entrant or repeated call returns
            // at once.
            injected = true;
            InvisibleLogoutActivityHelperComponent component = (InvisibleLogoutActivityHelperComponent) generatedComponent();
            // unsafeCast skips the compile-time type check. The explicit cast still throws
            // ClassCastException at run time if this object is not an
            // InvisibleLogoutActivityHelper.
            InvisibleLogoutActivityHelper activityHelper = (InvisibleLogoutActivityHelper) UnsafeCasts.unsafeCast(this);
            component.injectInvisibleLogoutActivityHelper(activityHelper);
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
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
}
