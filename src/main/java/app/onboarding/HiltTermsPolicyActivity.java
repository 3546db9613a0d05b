/*
 * Base activity that fills the concrete TermsPolicyActivity's fields from an activity-level
 * component. The constructor registers a listener, and once the activity's context is available
 * that listener calls inject. inject builds the ActivityComponentManager on first use and passes
 * this instance to TermsPolicyComponent. The default view model factory goes through
 * DefaultViewModelFactories, which falls back to the superclass factory.
 */
package app.onboarding;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import uk.co.valroro.activity.BaseActionBarActivity;

import uk.co.valroro.domain.welcome.TermsPolicyActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltTermsPolicyActivity extends BaseActionBarActivity implements GeneratedComponentManager {

    // Created lazily by getComponentManager().
    public volatile ActivityComponentManager componentManager;

    /**
     * Lock used only for the one-time creation of componentManager.
     */
    public final Object componentLock = new Object();

    public HiltTermsPolicyActivity() {
        setupInjection();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Checked again under the lock so that concurrent first calls create one manager;
                // the volatile field makes the result visible to threads that never take the lock.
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

    // Ensures that a users of this Activity will eventually get injection.
    // Called in constructor so it is called early.
    public final void setupInjection() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        // Every context-available callback lands here, and the injected flag makes
                        // all calls after the first do nothing.
                        inject();
                    }
                });
    }

    // Injects the activity's dependencies once.
    public void inject() {
        if (!injected) {
            // Flipped before the component call, so a repeated callback skips; the cast below
            // assumes this instance is a TermsPolicyActivity.
            injected = true;
            TermsPolicyComponent injector = (TermsPolicyComponent) generatedComponent();
            injector.inject((TermsPolicyActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    public boolean injected = false;

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

}
