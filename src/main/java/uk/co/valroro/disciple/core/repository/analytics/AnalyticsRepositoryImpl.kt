/*
 * Sends analytics events in the background and ignores their results. Each of the three send
 * methods builds a request, subscribes on the io scheduler, turns any failure into an Either.Left
 * and adds the subscription to one shared CompositeDisposable. sendEvent and sendEventWithoutId
 * build a SendAnalyticsDataDto from the app's analytics id and URL (both read from AppRepository)
 * and the current account. sendAnalyticsEvent instead passes the event's value, resource type and
 * resource id straight to the service.
 */
package uk.co.valroro.disciple.core.repository.analytics

import account.AccountRepository
import analytics.AnalyticsService2 as AnalyticsService
import core.either.Either
import core.either.toBasicError
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.logging2.LogHub
import uk.co.valroro.disciple.core.repository.analytics.model.EventType
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.analytics.dto.EventDto
import uk.co.valroro.disciple.core.service.analytics.dto.SendAnalyticsDataDto
import java.util.UUID

class AnalyticsRepositoryImpl(
    private val analyticsService: AnalyticsService,
    private val appRepository: AppRepository,
    private val accountRepository: AccountRepository
) : AnalyticsRepository {

    /**
     * Collects the subscriptions started by all three send methods, so they share one container.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun sendAnalyticsEvent(
        event: EventType,
        resourceId: String,
        attributes: Map<String, String>?
    ) {
        // onErrorReturn maps a failure to Either.Left, so the stream never errors; the subscriber
        // has no error handler, and RxJava would otherwise route the failure to its global
        // handler.
        compositeDisposable.add(analyticsService.sendEvent(event.value, event.resourceType.value, resourceId, attributes)
          .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
          .observeOn(Schedulers.io())
          .subscribeOn(Schedulers.io())
          .subscribe {
              // The emitted Either is not inspected, so Left and Right both produce this same log
              // line.
              LogHub.instance.logError(TAG, "Event sent")
          })
    }

    /**
     * Changes the caller's EventDto: it replaces param.id with a random UUID and writes the
     * session id into its attributes. When no account is signed in, accountId is an empty string;
     * a missing analytics id or URL also becomes an empty string.
     */
    override fun sendEvent(sessionId: String, param: EventDto, versionName: String, platformVersion: String) {
        param.id = UUID.randomUUID().toString()
        val analyticsAppId = appRepository.analyticsId()
        val analyticsUrl = appRepository.analyticsUrl()
        val accountId = accountRepository.getCurrentAccount()?.id ?: ""

        // Overwrites any "session" attribute the caller already set.
        param.attributes["session"] = sessionId

        val sendAnalyticsDto = SendAnalyticsDataDto(
            analyticsAppId,
            accountId,
            versionName,
            platformVersion,
            "android",
            listOf(param)
        )
        compositeDisposable.add(analyticsService.sendAnalyticsData(analyticsUrl, sendAnalyticsDto)
            .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe {
                LogHub.instance.logError(TAG, "Event sent")
            })
    }

    /**
     * Works like sendEvent but adds no session attribute; param.id is still overwritten with a new
     * UUID.
     */
    override fun sendEventWithoutId(param: EventDto, versionName: String, platformVersion: String) {
        param.id = UUID.randomUUID().toString()
        val analyticsAppId = appRepository.analyticsId()
        val analyticsUrl = appRepository.analyticsUrl()
        val accountId = accountRepository.getCurrentAccount()?.id ?: ""

        val sendAnalyticsDto = SendAnalyticsDataDto(
            analyticsAppId,
            accountId,
            versionName,
            platformVersion,
            "android",
            listOf(param)
        )
        compositeDisposable.add(analyticsService.sendAnalyticsData(analyticsUrl, sendAnalyticsDto)
            .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe {
                LogHub.instance.logError(TAG, "Event sent")
            })
    }

    private companion object {
        const val TAG = "AnalyticsRepositoryImpl"
    }

}
