package uk.co.valroro.activity;

import android.content.Context;

import androidx.lifecycle.i0_2;

public abstract class HiltMainActivity extends MainActivity implements td.c_2 {
    public volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public HiltMainActivity() {
        registerContextListener();
    }

    @Override
    public final java.lang.Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock, and the second
     * check under the lock creates only one manager.
     */
    public final dagger.hilt.android.internal.managers.a_2 componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    /**
     * The flag makes injection run at most once, even if the listener fires again.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((MainActivityGeneratedInjector) generatedComponent()).injectMainActivity((MainActivity.EntryPoint) td.e_2.a(this));
        }
    }

    @Override
    public i0_2.b_2 H() {
        return rd.a_2.a(this, super.H());
    }

    public final void registerContextListener() {
        // Injection runs from the registered context callback, not from onCreate.
        w(new b.b_2() {
            @Override
            public void a(Context context) {
                HiltMainActivity.this.inject();
            }
        });
    }
}
