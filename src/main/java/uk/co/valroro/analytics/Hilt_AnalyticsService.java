/*
 * Base class for AnalyticsService, a JobIntentService, that fills the service's dependencies from
 * a service component when the service is created. The component manager is built lazily under a
 * lock. onCreate calls inject() before the superclass setup, and the injected flag keeps injection
 * to a single pass.
 */
package uk.co.valroro.analytics;

import androidx.core.app.JobIntentService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

public abstract class Hilt_AnalyticsService extends JobIntentService implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    private boolean injected = false;
    private final Object componentManagerLock = new Object();
    private volatile ServiceComponentManager componentManager;

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    public final ServiceComponentManager componentManager() {
        // Double-checked locking on the volatile field, so a ServiceComponentManager is created
        // once even if two threads ask at the same time.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public void inject() {
        // Marking the service before injecting means a second onCreate or an explicit call does
        // not re-inject.
        if (!this.injected) {
            this.injected = true;
            ((AnalyticsService_GeneratedInjector) generatedComponent()).injectAnalyticsService((AnalyticsService) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onCreate() {
        // Injection comes first so the repositories are set before the superclass's onCreate runs.
        inject();
        super.onCreate();
    }
}
