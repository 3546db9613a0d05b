/*
 * Loads and saves notification block settings through SettingsInteractor and exposes the loaded
 * value as LiveData. Each request's subscription is held in a CompositeDisposable until clear
 * disposes all of them. A successful load sets the LiveData, while errors and save responses go to
 * no-op handlers and are dropped.
 */
package app.premium

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.settings.SettingsInteractor
import core.either.Either
import io.reactivex.disposables.CompositeDisposable as b_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Response as t_2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto

class NotificationSettingsViewModel (
        private val settingsRepository: SettingsInteractor
): ViewModel() {
    private val notificationBlocks = MutableLiveData<NotificationBlocksResponseDto>()
    private var disposables = b_2()

    /**
     * No-op handlers passed to Either.fold. Both error objects behave the same.
     */
    private object IgnoreBasicError : (BasicError) -> Unit {
        override fun invoke(it: BasicError) {}
    }
    private object IgnoreBasicErrorCompletion : (BasicError) -> Unit {
        override fun invoke(it: BasicError) {}
    }
    private object IgnoreResultHandler: (t_2<e0_2>) -> Unit {
        override fun invoke(it: t_2<e0_2>) {}
    }

    /**
     * A disposed CompositeDisposable immediately disposes anything added to it later, so a fresh
     * one is created to keep loading and saving usable after clear.
     */
    fun clear() {
        disposables.dispose()
        disposables = b_2()
    }

    fun loadNotificationBlocks() {
        disposables.add(
            settingsRepository.retrieveNotificationBlocks()
                .subscribe {
                    applyBlocksResponse(it)
                }
        )
    }
    fun saveNotificationBlocks(notificationBlocks: NotificationBlocksDto) {
        disposables.add(
            settingsRepository.updateNotificationBlocks(NotificationBlocksRequestDto(notificationBlocks))
                .subscribe {
                    subscribeSaveResult(it)
                }
        )
    }

    /**
     * Only a successful result changes state. Setting value must happen on the main thread, and no
     * scheduler is applied here, so that depends on the stream the interactor returns.
     */
    private fun applyBlocksResponse(result: Either<BasicError, NotificationBlocksResponseDto>) {
        result.fold(
            ifLeft = IgnoreBasicError,
            ifRight = {
                notificationBlocks.value = it
            })
    }
    /**
     * Both branches do nothing, so neither a save's success nor its BasicError ever reaches the
     * UI.
     */
    private fun subscribeSaveResult(result: Either<BasicError, t_2<e0_2>>) {
        result.fold(
            ifLeft = IgnoreBasicErrorCompletion,
            ifRight = IgnoreResultHandler)
    }

    /**
     * Returns the mutable instance itself, so every caller shares and can change the same state.
     */
    fun getNotificationBlocks(): MutableLiveData<NotificationBlocksResponseDto> {
        return notificationBlocks
    }
}
