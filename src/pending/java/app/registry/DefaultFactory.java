/*
 * Shared factory instance whose wrapProvider returns the given provider unchanged and whose
 * createComponent returns null.
 */
package app.registry;

import components.Component;
import providers.Provider;

public class DefaultFactory {

    public static final DefaultFactory instance = new DefaultFactory();

    public DefaultFactory() {}

    public Component createComponent() { return null; }

    public Provider wrapProvider(Provider upgradedProvider) {
        return upgradedProvider;
    }

    public static DefaultFactory getInstance() {
        return instance;
    }
}
