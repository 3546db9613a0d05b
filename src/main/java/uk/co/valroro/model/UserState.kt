/*
 * Decides whether onboarding should show: only when subscriptions are enabled, the current account
 * has not taken its trial, and the user has not chosen to continue free. Storage keeps that choice
 * in private shared preferences named after UserState and reads it again on each access.
 */
package uk.co.valroro.model

import account.AccountRepository
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import uk.co.valroro.disciple.core.repository.app.AppRepository

class UserState(
    private val appRepository: AppRepository,
    private val accountRepository: AccountRepository,
    private val storage: Storage
) {
    class Storage(application: Application) {
        private val preferences =
            application.getSharedPreferences(UserState::class.java.name, Context.MODE_PRIVATE)

        private companion object {
            const val CONTINUE_AS_FREE_CHOSEN = "CONTINUE_AS_FREE_CHOSEN"
        }

        val isContinueAsFreeChosen get() = preferences.getBoolean(CONTINUE_AS_FREE_CHOSEN, false)

        @SuppressLint("ApplySharedPref")
        fun reset() {
            // commit writes synchronously, so a read right after reset already sees false.
            preferences.edit().putBoolean(CONTINUE_AS_FREE_CHOSEN, false).commit()
        }
    }

    val showOnBoarding: Boolean
        get() {

            val subscriptionsEnabled = appRepository.appFeatures().subscriptionsEnabled()
            // With no current account, the trial counts as not taken.
            val trialTaken = accountRepository.getCurrentAccount()?.isTrialTaken ?: false
            val continueAsFreeChosen = storage.isContinueAsFreeChosen

            return subscriptionsEnabled && !trialTaken && !continueAsFreeChosen
        }
}
