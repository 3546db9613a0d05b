package uk.co.valroro.analytics;

import c0.g_2;

import dagger.hilt.android.internal.managers.h_2;

public abstract class Hilt_AnalyticsService extends g_2 implements td.c_2 {
    private boolean injected = false;
    private final Object componentManagerLock = new Object();
    private volatile h_2 componentManager;

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public h_2 createComponentManager() {
        return new h_2(this);
    }

    /**
     * Created lazily under the lock; the volatile field makes the fast path see a fully built
     * manager.
     */
    public final h_2 componentManager() {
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
        if (!this.injected) {
            this.injected = true;
            ((AnalyticsService_GeneratedInjector) generatedComponent()).injectAnalyticsService((AnalyticsService) td.e_2.a(this));
        }
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate so the dependencies are set when the service
        // starts.
        inject();
        super.onCreate();
    }
}
