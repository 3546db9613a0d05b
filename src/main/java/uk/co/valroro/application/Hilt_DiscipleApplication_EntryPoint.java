/*
 * Builds the application-wide Dagger component and injects the application with it at startup. The
 * component manager is created together with the object and holds a supplier that builds the
 * component through DaggerAppComponent with an ApplicationContextModule wrapping this application.
 * onCreate injects before running the superclass's onCreate, and a flag limits injection to one
 * pass.
 */
package uk.co.valroro.application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DiscipleApplication_EntryPoint extends DiscipleApplication implements dagger.hilt.internal.GeneratedComponentManagerHolder {
    public boolean injected = false;
    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            // The supplier postpones building the component until it is first requested, which
            // here happens in the inject() call from onCreate.
            return DaggerAppComponent.builder().applicationContextModule(new dagger.hilt.android.internal.modules.ApplicationContextModule(Hilt_DiscipleApplication_EntryPoint.this)).build();
        }
    });

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final ApplicationComponentManager componentManager() {
        return this.componentManager;
    }

    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((DiscipleApplicationGeneratedInjector) generatedComponent()).inject((DiscipleApplication.EntryPoint) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onCreate() {
        // Injecting first means the application's fields are already set when
        // DiscipleApplication's own onCreate code runs.
        inject();
        super.onCreate();
    }
}
