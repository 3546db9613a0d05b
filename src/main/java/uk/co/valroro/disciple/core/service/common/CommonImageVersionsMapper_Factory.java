/*
 * Supplies CommonImageVersionsMapper objects through the javax.inject Provider interface: get
 * builds a new mapper on every call, while create returns one factory object shared through the
 * nested holder class.
 */
package uk.co.valroro.disciple.core.service.common;

import javax.inject.Provider;

public final class CommonImageVersionsMapper_Factory implements Provider<CommonImageVersionsMapper> {
    @Override // df.a_2
    public CommonImageVersionsMapper get() {
        return newInstance();
    }

    public static CommonImageVersionsMapper_Factory create() {
        // The holder's static field is initialised when InstanceHolder is first used, so every
        // create call returns that same factory.
        return InstanceHolder.getInstance();
    }

    public static CommonImageVersionsMapper newInstance() {
        return new CommonImageVersionsMapper();
    }

    public static final class InstanceHolder {
        private static final CommonImageVersionsMapper_Factory INSTANCE = new CommonImageVersionsMapper_Factory();

        private InstanceHolder() {
        }

        public static CommonImageVersionsMapper_Factory getInstance() {
            return INSTANCE;
        }
    }
}
