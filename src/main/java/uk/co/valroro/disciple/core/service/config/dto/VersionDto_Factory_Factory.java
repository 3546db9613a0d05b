/*
 * Builds VersionDto.Factory objects for a Provider, reading the version name from the injected
 * String provider on each get call, so a provider that returns different strings yields factories
 * with different names.
 */
package uk.co.valroro.disciple.core.service.config.dto;

import javax.inject.Provider;

public final class VersionDto_Factory_Factory implements Provider<VersionDto.Factory> {
    private final Provider<String> versionNameProvider;

    public VersionDto_Factory_Factory(Provider<String> versionNameProvider) {
        this.versionNameProvider = versionNameProvider;
    }

    @Override // df.a_2
    public VersionDto.Factory get() {
        return newInstance(this.versionNameProvider.get());
    }

    public static VersionDto_Factory_Factory create(Provider<String> versionNameProvider) {
        return new VersionDto_Factory_Factory(versionNameProvider);
    }

    public static VersionDto.Factory newInstance(String str) {
        return new VersionDto.Factory(str);
    }
}
