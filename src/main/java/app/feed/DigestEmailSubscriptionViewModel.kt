/*
 * Drives the email digest opt-in wall and modal for a feed from the account's marketing
 * preferences. loadDigestEmailStatus fetches the preferences. parseMarketingData then puts a wall
 * item on viewState, clears it, or fires a one-shot event on successEvents. The wall's listener
 * sends the user's choice back through saveMarketingOptIns. That reply also runs through
 * parseMarketingData, so each save re-evaluates the wall from the server's answer. Every
 * subscription is held in one CompositeDisposable.
 */
package app.feed

import account.AccountRepository
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.emaildigest.EmailDigestWallWidgetListener
import app.emaildigest.EmailDigestWallWidgetViewModel as EmailDigestWallWidgetVM
import app.events2.SingleUseEvent
import app.feed2.FeedItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.odins.R

class DigestEmailSubscriptionViewModel(
        private val appRepository: AppRepository,
        private val accountRepository: AccountRepository,
        var group: Group?) {
    /**
     * Carries SingleUseEvent(true) when the preferences allow the opt-in modal and the group is
     * onefeed.
     */
    val successEvents: MutableLiveData<SingleUseEvent<Boolean>> = MutableLiveData()
    /**
     * Holds the current wall item; null means no wall is shown.
     */
    val viewState: MutableLiveData<FeedItem> = MutableLiveData()
    /**
     * String resource id of a message to display, set after the user enables updates and opts in.
     */
    val messageResource: MutableLiveData<Int> = MutableLiveData()

    private val disposables = CompositeDisposable()

    fun loadDigestEmailStatus() {
        // When the app's email notification feature is off, no request is made and every LiveData
        // keeps its current value.
        if (!appRepository.appFeatures().isEmailNotificationEnabled()) {
            return
        }

        // Errors are only logged, leaving the view state as it was.
        accountRepository.getDigestEmailStatus()
                .subscribeBy(onError = { GetStatusErrorHandler.onError(it) }, onSuccess = { parseMarketingData(it) })
                .addTo(disposables)
    }

    /**
     * Example: globalOptIn false, globalOptInCanAsk true and globalOptInCanAskModal true on a
     * onefeed group skip both first branches, then show the wall and fire a success event. With
     * globalOptIn true, any wall already present is dismissed or hidden instead. For a group that
     * is not onefeed only the first two branches apply, so the wall is never shown from here.
     */
    private fun parseMarketingData(preferences: MarketingPreferences) {
        if (preferences.globalOptIn) {
            viewState.value?.let { handleWallState(it) }
        } else if (!preferences.globalOptInCanAsk) {
            hideWall()
        }
        if (group?.isOnefeed == true) {
            if (preferences.globalOptInCanAsk && !preferences.globalOptIn) {
                showOptInWall()
            }
            if (preferences.globalOptInCanAskModal) {
                emitSuccessEvent()
            }
        }
    }

    /**
     * Acts only on an EmailDigestWallWidgetVM item. An already dismissed widget is removed.
     * Otherwise the widget is dismissed and the same item is assigned again so observers are
     * notified of the change.
     */
    private fun handleWallState(feedItem: FeedItem) {
        val widget = feedItem.viewModel()
        if (widget !is EmailDigestWallWidgetVM) {
            return
        }
        if (widget.isDismissed) {
            hideWall()
        } else {
            widget.dismiss()
            viewState.value = feedItem
        }
    }

    private val wallWidgetListener = object : EmailDigestWallWidgetListener {
        override fun onEnable(emailDigestWallWidgetVM: EmailDigestWallWidgetVM) {
            // The wall is hidden at once, without waiting for the save to succeed.
            saveMarketingOptIns(marketingEmailOptIn = true)
            hideWall()
        }

        // Declining sends an opt-in of false, and stops both the wall and the modal from
        // asking again.
        override fun onDecline(emailDigestWallWidgetVM: EmailDigestWallWidgetVM) {
            saveMarketingOptIns(
                    marketingEmailOptIn = false,
                    canAsk = false)
            hideWall()
        }

        // Unlike enable and decline, this does not hide the wall. It sets the message resource,
        // and the saved preferences reach parseMarketingData when the call succeeds.
        override fun onEnableAndOptIn(emailDigestWallWidgetVM: EmailDigestWallWidgetVM) {
            saveMarketingOptIns(
                    marketingEmailOptIn = true,
                    canAsk = true)
            messageResource.value = R.string.email_updates_enabled
        }
    }

    /**
     * Every argument defaults to null. canAsk is sent as both marketingEmails and
     * pushNotifications, and reminders is always null. groupAnnouncements takes weekly, falling
     * back to daily; the listener never passes either, so it is null from those calls. The
     * server's returned preferences are fed back to parseMarketingData.
     */
    private fun saveMarketingOptIns(marketingEmailOptIn: Boolean? = null,
                                    weekly: Boolean? = null,
                                    daily: Boolean? = null,
                                    canAsk: Boolean? = null) {
        disposables.add(accountRepository.setDigestEmailStatus(
                marketingEmails = canAsk,
                pushNotifications = canAsk,
                reminders = null,
                generalAnnouncements = marketingEmailOptIn,
                groupAnnouncements = weekly ?: daily)
                .subscribeBy(onError = { SetStatusErrorHandler.onError(it) }, onSuccess = { parseMarketingData(it) }))
    }

    private fun hideWall() {
        viewState.value = null
    }

    private fun showOptInWall() {
        viewState.value = FeedItem.EmailDigestWallItem(
                EmailDigestWallWidgetVM(listener = wallWidgetListener))
    }

    private fun emitSuccessEvent() {
        successEvents.value = SingleUseEvent(true)
    }

    private object GetStatusErrorHandler {
        fun onError(throwable: Throwable) = Log.e("DigestEmailSubVM",
                "getDigestEmailStatus()", throwable)
    }

    private object SetStatusErrorHandler {
        fun onError(throwable: Throwable) = Log.e("DigestEmailSubVM",
                "setDigestEmailStatus()", throwable)
    }
}
