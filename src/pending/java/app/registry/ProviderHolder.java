/*
 * Process-wide holder that lazily installs the shared DefaultFactory into an atomic reference and
 * returns whatever factory that reference holds.
 */
package app.registry;

import java.util.concurrent.atomic.AtomicReference;

public final class ProviderHolder {

    public final AtomicReference<DefaultFactory> degrader;

    public static final ProviderHolder instance = new ProviderHolder();

    public ProviderHolder() {
        degrader = new AtomicReference<>();
    }

    // Installs the default factory on first access.
    public DefaultFactory getProvider() {
        if(degrader.get() == null)
            degrader.compareAndSet(null, DefaultFactory.getInstance());
        // The value is read again after compareAndSet, so racing callers all get the factory that
        // won, not one they assumed.
        return degrader.get();
    }

    public static ProviderHolder getInstance() {
        return instance;
    }
}
