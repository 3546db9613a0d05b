/*
 * Facade over ConfigurationRepository. Most getters read the latest snapshot from the
 * BehaviorRelay and fall back to false, an empty string, null or a default object when it is
 * missing; others read the JSON configuration. loadConfiguration starts a fetch on the io
 * scheduler. The section helpers are handed out exactly as injected.
 */
package uk.co.valroro.disciple.core.repository.app

import com.jakewharton.rxrelay2.BehaviorRelay
import config.ConfigurationRepository
import core.either.Either
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.image.ImageMapper
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import uk.co.valroro.disciple.core.service.config.dto.IapDto
import uk.co.valroro.disciple.core.service.config.dto.UrlIconsDto
import uk.co.valroro.disciple.core.service.config.dto.VersionDto

class AppRepository(
    private val versionFactory: VersionDto.Factory,
    private val configurationService: ConfigurationRepository,
    private val appRegistration: AppRegistration,
    private val appSections: AppSections,
    private val appFeatures: AppFeatures,
    private val appPubNubConfig: AppPubNubConfig
) {

    private fun latestConfig(): ConfigurationDto? {
        return configurationService.latestConfiguration.value
    }

    val areHashtagsEnabled get() = latestConfig()?.areHashtagsEnabled ?: false

    val enterpriseDistribution: Boolean
        get() = configurationService.getJsonConfiguration().enterpriseDistribution

    fun applicationId(): String = configurationService.getJsonConfiguration().applicationId

    /**
     * Empty string when there is no snapshot or it has no id; AnalyticsRepositoryImpl sends this
     * value as the app id.
     */
    fun analyticsId(): String {
        val config = latestConfig()
        return config?.getAnalyticsAppId() ?: ""
    }

    fun livestreamPremiumRequired(): Boolean = latestConfig()?.livestreamPremiumRequired ?: false

    fun storeUrl(): String? {
        return latestConfig()?.storeUrl
    }

    fun isGifUploadEnabled(): Boolean = latestConfig()?.gifUploadEnabled ?: false

    /**
     * Returns the relay itself rather than a snapshot, so subscribers receive the current value
     * and all later updates.
     */
    fun watchConfigurationUpdate(): BehaviorRelay<ConfigurationDto> = configurationService.latestConfiguration

    fun groupsDashboardImage(): ImageFromApi? {
        val config: ConfigurationDto? = configurationService.latestConfiguration.value
        return config?.groupsDashboardImage?.let {
            ImageMapper.toImage(it)
        }
    }

    fun enterpriseUrl(): String? = latestConfig()?.enterpriseUrl

    fun urlIcons(): UrlIconsDto? = latestConfig()?.urlIcons

    /**
     * Returns a freshly built default IapDto when there is no snapshot or no iap entry.
     */
    fun iap(): IapDto = latestConfig()?.iap ?: IapDto()

    fun loadConfiguration(): Observable<Either<BasicError, ConfigurationDto>> {
        return configurationService.getConfiguration()
          .observeOn(Schedulers.io())
          .subscribeOn(Schedulers.io())
    }

    /**
     * Returns NONE before any configuration arrives. Otherwise the snapshot compares the app
     * version with the parsed enterprise version and the minimum supported version.
     */
    fun getForceUpdateType(force: Boolean): ForceUpgradeListener.ForceUpgradeType {
        val appVersion = versionFactory.appVersion()
        val config = configurationService.latestConfiguration.value

        if (config == null) {
            return ForceUpgradeListener.ForceUpgradeType.NONE
        }
        return config.getForceUpdateType(force, appVersion, versionFactory.parse(config.enterpriseVersion), versionFactory.parse(config.getMinSupportedVersion()))
    }

    fun isMessagingEnabled(): Boolean = latestConfig()?.friendsMessagingEnabled ?: false

    /**
     * With a null snapshot the chain yields null, and isNullOrEmpty treats it as empty, so the
     * result is false; it is true only for a non-empty URL.
     */
    fun isAnalyticsUrlValid(): Boolean {
        val config = configurationService.latestConfiguration.value
        return !config?.getAnalyticsUrl().isNullOrEmpty()
    }

    /**
     * Empty string when missing; the analytics repository posts to whatever this returns.
     */
    fun analyticsUrl(): String {
        val config = latestConfig()
        return config?.getAnalyticsUrl() ?: ""
    }

    fun liveStreamHoldingMessage(): String? = configurationService.latestConfiguration.value?.getLiveStreamHoldingMessage()

    // sections
    fun appSections() = appSections

    fun appRegistration(): AppRegistration = appRegistration

    fun appFeatures() = appFeatures

    fun appPubNub(): AppPubNubConfig = appPubNubConfig
}
