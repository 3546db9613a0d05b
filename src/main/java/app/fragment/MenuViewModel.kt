/*
 * Holds the menu sections for a screen. The init block loads and filters the sections off the main
 * thread into sections, and observeNotifications later replaces that list with copies carrying
 * badge counts built from the current list. Load and notification failures are logged and pushed
 * to errors. Both subscriptions are kept as disposables, which are replaced or disposed in
 * onCleared, and the remaining calls forward clicks and impressions to the notification hub and
 * invite tracker.
 */
package app.fragment

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account2.NotificationHub
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import invite2.InviteTracker
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.DeepLinkRequestType
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNotifications
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.config.dto.SectionDto

class MenuViewModel(
    private val repository: AppRepository,
    private val notificationRepository: NotificationHub,
    private val inviteTracker: InviteTracker
) : ViewModel() {
    /**
     * These start already disposed, so disposing them before the first subscription or in
     * onCleared is a no-op.
     */
    private var sectionsDisposable: Disposable = Disposables.disposed()
    private var notificationsDisposable: Disposable = Disposables.disposed()

    private val errorsLiveData = MutableLiveData<Throwable>()
    val errors: LiveData<Throwable> = errorsLiveData

    private val sectionsMutable = MutableLiveData<List<SectionDto>>()
    val sections: LiveData<List<SectionDto>> = sectionsMutable

    /**
     * A replaceable parser, used only to test deeplink sections; the type it returns decides
     * whether a section stays.
     */
    var deepLinkParser: (String) -> DeepLinkArguments = DeepLinkArguments.Companion::create

    init {
        sectionsDisposable = Single.fromCallable { loadSections() }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sectionsMutable.value = it }, ::onMenuLoadError)
    }

    private fun onMenuLoadError(error: Throwable) {
        Log.e("MenuViewModel", "Failed to load menu items", error)
        errorsLiveData.postValue(error)
    }

    private fun onNotificationError(error: Throwable) {
        Log.e("MenuViewModel", "Failed to refresh user notification data", error)
        errorsLiveData.postValue(error)
    }

    /**
     * Runs on the computation thread from init. A deeplink section stays only when its link is
     * non-blank and the parsed type is not UNKNOWN; a null or blank link drops it. With messaging
     * enabled, friends sections are dropped too, e.g. [friends, deeplink with bad link, other]
     * gives [other].
     */
    fun loadSections(): List<SectionDto> {
        val appSections = repository.appSections().wellFormedSections
        val isMessagingEnabled = repository.isMessagingEnabled()
        return appSections.filter { section ->
            val isLinkCorrect = section.type != SectionDto.SectionType.deeplink
                    || section.link?.takeIf { it.isNotBlank() }?.let {
                deepLinkParser(it).type != DeepLinkRequestType.UNKNOWN
            } ?: false
            if (isMessagingEnabled) {
                section.type != SectionDto.SectionType.friends && isLinkCorrect
            } else {
                isLinkCorrect
            }
        }
    }

    fun observeNotifications() {
        // Dispose the previous stream first so repeated calls never leave two subscriptions
        // writing to sections.
        notificationsDisposable.dispose()
        notificationsDisposable = notificationRepository.notifications
            .subscribeOn(Schedulers.io())
            .map(::buildSectionsWithBadges)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sectionsMutable.value = it }, ::onNotificationError)
    }

    fun onInviteMenuOpened() {
        if (repository.appFeatures().invitationLinkMoreMenuEnabled()) {
            inviteTracker.trackMoreMenuImpression()
        }
    }

    /**
     * Works on the list currently held in sections, so it yields an empty list before the first
     * load finishes; each result overwrites badgeCount on copies.
     */
    fun buildSectionsWithBadges(notifications: UserNotifications): List<SectionDto> {
        val postCounts = notifications.unreadPostsCounts.orEmpty()
        val sections = sections.value.orEmpty()
        return sections.map { section ->
            val badgeCount = if (section.type == SectionDto.SectionType.friends) {
                formatBadgeCount(notifications.messagingBubbleCount)
            } else {
                postCounts[section.wallId]?.let(::formatBadgeCount)
            }
            section.copy(badgeCount = badgeCount)
        }
    }

    override fun onCleared() {
        sectionsDisposable.dispose()
        notificationsDisposable.dispose()
    }

    fun onSectionClicked(section: SectionDto) {
        notificationRepository.markCountsRead(section.wallId)
    }

    fun onInviteClicked() {
        inviteTracker.trackMoreMenuOpen()
    }

    /**
     * 0 gives null (no badge), 150 gives "99+", 7 gives "7".
     */
    fun formatBadgeCount(count: Int): String? {
        return when {
            count == 0 -> null
            count > 99 -> "99+"
            else -> count.toString()
        }
    }
}
