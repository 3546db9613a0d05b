/*
 * Logs the user out by clearing user state, the session, group caches, the live stream,
 * notifications, playback data, push registration, the Sentry user and stored login data. Because
 * it is a () -> Completable, it is invoked like a function, and nothing runs until the returned
 * Completable is subscribed.
 */
package app.di

import account.AccountRepository
import app.account2.NotificationHub
import app.groups.GroupRepository
import app.livestream2.LiveStreamManager
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.sentry.Scope
import io.sentry.Sentry
import playback2.PlaybackSession
import gcm.GcmManager
import session.TokenStore
import uk.co.valroro.model.UserState

class LogoutUseCase(
        private val localDataStorage: PlaybackSession,
        private val gcmManager: GcmManager,
        private val accountRepository: AccountRepository,
        private val groupsRepository: GroupRepository,
        private val liveStreamRepository: LiveStreamManager,
        private val accountNotificationsRepository: NotificationHub,
        private val loginDataVault: TokenStore,
        private val userStateStorage: UserState.Storage
) : () -> Completable {
    /**
     * The steps run in order on the IO scheduler. If one throws, the remaining steps are skipped
     * and onErrorComplete turns the error into normal completion, so callers cannot tell a partial
     * logout from a full one.
     */
    override fun invoke(): Completable =
            Completable
                    .fromCallable {
                        userStateStorage.reset()
                        accountRepository.clearSession()
                        groupsRepository.clearCache()
                        liveStreamRepository.stopLiveStream()
                        accountNotificationsRepository.clear()
                        localDataStorage.reset()
                        gcmManager.clear()
                        Sentry.configureScope { clearSentryUser(it) }
                        loginDataVault.clear()
                    }
                    .subscribeOn(Schedulers.io())
                    .onErrorComplete()

    companion object {
        // Removes the user from the Sentry scope, so events sent after logout carry no user.
        fun clearSentryUser(scope: Scope) {
            scope.user = null
        }
    }
}
