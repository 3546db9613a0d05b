/*
 * Supplies LiveStreamMessageParser objects through the javax.inject Provider interface: get builds
 * a new parser on every call, while create returns one factory object shared through the nested
 * holder class.
 */
package uk.co.valroro.disciple.core.service.messaging.dto;

import javax.inject.Provider;

public final class LiveStreamMessageParser_Factory implements Provider<LiveStreamMessageParser> {
    @Override // df.a_2
    public LiveStreamMessageParser get() {
        return newInstance();
    }

    public static LiveStreamMessageParser_Factory create() {
        // The holder's static field is initialised when InstanceHolder is first used, so every
        // create call returns that same factory.
        return InstanceHolder.getInstance();
    }

    public static LiveStreamMessageParser newInstance() {
        return new LiveStreamMessageParser();
    }

    public static final class InstanceHolder {
        private static final LiveStreamMessageParser_Factory INSTANCE = new LiveStreamMessageParser_Factory();

        private InstanceHolder() {
        }

        public static LiveStreamMessageParser_Factory getInstance() {
            return INSTANCE;
        }
    }
}
