package app.badge

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import core.either.getOrThrow
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers.io
import app.account2.NotificationHub
import notifications2.NotificationActivityRepository
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.config.dto.SectionDto
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.feature.archive.ui.ArchiveFolderFragment
import uk.co.valroro.odins.R

/**
 * Holds the messaging and activities badge counts and picks the home destination. Counts come from
 * the hub stream started in init and from on-demand loads, and every subscription is released in
 * onCleared.
 */
class BadgeViewModel(
        private val appRepository: AppRepository,
        private val accountNotificationRepository: NotificationHub,
        private val activitiesRepository: NotificationActivityRepository
) : ViewModel() {

    /**
     * Gathers each subscription made here so onCleared can dispose of them together.
     */
    private val disposables = CompositeDisposable()

    private val messagingBubbleCountData = MutableLiveData<Int>()
    /**
     * Exposed read-only, so only this class sets the value.
     */
    val messagingBubbleCount: LiveData<Int> = messagingBubbleCountData

    private val activitiesCountData = MutableLiveData<Int>()
    /**
     * Both the hub stream and loadActivitiesCount write to this, so the latest emission from
     * either one wins.
     */
    val activitiesCount: LiveData<Int> = activitiesCountData

    init {
        // Paired with unsubscribeFromUpdates in onCleared, so these two calls must stay matched.
        accountNotificationRepository.subscribeToUpdates()
        // Each notification updates both counts together. An error is only logged, which ends this
        // stream and leaves the counts at their last values.
        accountNotificationRepository.notifications
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribeBy(
                        onError = { Log.e(TAG, "Failed to consume userNotifications()", it) },
                        onNext = {
                            messagingBubbleCountData.postValue(it.messagingBubbleCount)
                            activitiesCountData.postValue(it.newActivitiesCount)
                        }
                )
                .addTo(disposables)
    }


    /**
     * Maps the home section to a destination id and its arguments. With no home section, or a type
     * not handled here, it falls back to navigation_home with no arguments.
     */
    fun homeNavigation(): Pair<Int, Bundle?> = appRepository.appSections().home()?.let {
        when (it.type) {
            SectionDto.SectionType.wall,
            SectionDto.SectionType.fanwall -> {
                Pair(
                        R.id.wallFragment,
                        WallFragmentV2.createGroupArgs(
                                groupId = it.wallId,
                                leftIconMode = LeftIconMode.NONE,
                                shouldStartListener = true
                        )
                )
            }
            // Builds a group locally with fixed public-member settings rather than taking one from
            // the section.
            SectionDto.SectionType.onefeed -> {
                Pair(
                        R.id.wallFragment,
                        WallFragmentV2.createGroupWallArgs(
                                group = Group(
                                    membershipType = MembershipType.PUBLIC,
                                    hottestFilterEnabled = false,
                                    onefeed = false,
                                    membershipStatus = UserMembership.MEMBER,
                                    imageDefault = true
                                ),
                                leftIconMode = LeftIconMode.NONE,
                                expandedOnStart = true
                        ))
            }
            // A missing folderId is passed as -1L; for example, a section with archiveFolderId 5
            // and no folder opens archive 5 with folder -1.
            SectionDto.SectionType.archive -> {
                Pair(
                    R.id.archiveFolderFragment,
                    ArchiveFolderFragment.createArguments(
                        archiveId = it.archiveFolderId,
                        folderId = it.folderId ?: -1L,
                        isHomeScreen = true
                    )
                )
            }
            else -> Pair(R.id.navigation_home, null)
        }
    } ?: Pair(R.id.navigation_home, null)

    /**
     * Fetches the total on the io scheduler. getOrThrow turns a failed result into a stream error,
     * which is only logged, so the count keeps its last value.
     */
    fun loadActivitiesCount() {
        activitiesRepository.getActivitiesTotalCount()
                .subscribeOn(io())
                .map { it.getOrThrow() }
                .subscribeBy(
                        onError = { Log.e(TAG, "Failed to updateActivitiesTotalCount", it) },
                        onNext = { activitiesCountData.postValue(it) }
                )
                .addTo(disposables)
    }

    /**
     * Sets the value directly instead of posting it, so this must be called on the main thread, as
     * LiveData.setValue throws otherwise.
     */
    fun postMessagingBubbleCount(count: Int) {
        messagingBubbleCountData.value = count
    }

    /**
     * Disposes of the subscriptions and then stops the hub updates started in init.
     */
    override fun onCleared() {
        disposables.clear()
        accountNotificationRepository.unsubscribeFromUpdates()
    }

    fun isMessagingEnabled() = appRepository.isMessagingEnabled()

    companion object {
        private const val TAG = "BadgeViewModel"
    }
}
