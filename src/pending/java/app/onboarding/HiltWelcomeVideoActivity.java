package app.onboarding;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import components.Casts;
import components.ComponentHolder;

import contextaware.ContextListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import uk.co.valroro.activity.BaseActionBarActivity;

import uk.co.valroro.domain.welcome.WelcomeVideoActivity;

import viewmodels.ViewModelFactories;

/**
 * Hilt base class that injects WelcomeVideoActivity once a context becomes available.
 */
public abstract class HiltWelcomeVideoActivity extends BaseActionBarActivity implements ComponentHolder {

    // Created lazily by getComponentManager().
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    public HiltWelcomeVideoActivity() {
        setupInjection();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * Double-checked locking; volatile on the field makes the unlocked first read see a fully
     * built manager.
     */
    public final ActivityComponentManager getComponentManager() {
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

    // Ensures that a users of this Activity will eventually get injection.
    // Called in constructor so it is called early.
    public final void setupInjection() {
        // The listener runs once a context is available, before subclasses can use the injected
        // fields.
        addOnContextAvailableListener(
                new ContextListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        inject();
                    }
                });
    }

    // Injects the activity's dependencies once.
    public void inject() {
        // Set before injecting so a repeated context callback does not inject twice.
        if (!injected) {
            injected = true;
            WelcomeVideoComponent injector = (WelcomeVideoComponent) generatedComponent();
            injector.inject((WelcomeVideoActivity) Casts.cast(this));
        }
    }

    public boolean injected = false;

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.activityFactory(this, super.getDefaultViewModelProviderFactory());
    }

}
