package uk.co.valroro.application;

import dagger.hilt.android.internal.managers.d_2;
import dagger.hilt.android.internal.managers.f_2;

import td.e_2;

public abstract class Hilt_DiscipleApplication_EntryPoint extends DiscipleApplication implements td.c_2 {
    public boolean injected = false;
    /**
     * The component is built from the application context only when it is first requested.
     */
    public final d_2 componentManager = new d_2(new f_2() {
        @Override
        public Object get() {
            return DaggerAppComponent.builder().applicationContextModule(new sd.c_2(Hilt_DiscipleApplication_EntryPoint.this)).build();
        }
    });

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final d_2 componentManager() {
        return this.componentManager;
    }

    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((DiscipleApplicationGeneratedInjector) generatedComponent()).inject((DiscipleApplication.EntryPoint) e_2.a(this));
        }
    }

    @Override
    public void onCreate() {
        // Injection must come before super.onCreate so the application's fields are set first.
        inject();
        super.onCreate();
    }
}
