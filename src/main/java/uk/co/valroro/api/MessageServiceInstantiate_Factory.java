/*
 * Factory that builds a new MessageServiceInstantiate from an Application and a MessagingService.
 * It holds providers rather than instances, so both dependencies are fetched each time get() is
 * called.
 */
package uk.co.valroro.api;

import android.app.Application;

import javax.inject.Provider;

import app.messaging2.MessagingService;

public final class MessageServiceInstantiate_Factory implements Provider {
    private final Provider<Application> applicationProvider;
    private final Provider<MessagingService> messagingService2Provider;

    @Override
    public MessageServiceInstantiate get() {
        // There is no caching here: every call asks both providers and constructs a fresh object.
        return newInstance(this.applicationProvider.get(), this.messagingService2Provider.get());
    }

    public MessageServiceInstantiate_Factory(Provider<Application> provider, Provider<MessagingService> provider2) {
        this.applicationProvider = provider;
        this.messagingService2Provider = provider2;
    }

    /**
     * Static entry point that wraps the two providers in a new factory.
     */
    public static MessageServiceInstantiate_Factory create(Provider<Application> provider, Provider<MessagingService> provider2) {
        return new MessageServiceInstantiate_Factory(provider, provider2);
    }

    public static MessageServiceInstantiate newInstance(Application application, MessagingService messagingService) {
        return new MessageServiceInstantiate(application, messagingService);
    }
}
