/*
 * Wraps SettingsService calls that change the account email and name and manage notification
 * settings, each as an RxJava stream subscribed on the io scheduler. The email and name changes
 * post InAppEvent.UpdateAccount on the event bus from inside the Either mapping lambda. The
 * notification calls pass the service result through unchanged and deliver it on the Android main
 * thread.
 */
package uk.co.valroro.disciple.core.repository.settings

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.map
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.kernel.eventbus.InAppEvent
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.settings.model.value.Email
import uk.co.valroro.disciple.core.repository.settings.model.value.NameChangeResponse
import uk.co.valroro.disciple.core.repository.settings.model.value.SettingsChangeResponse
import uk.co.valroro.disciple.core.service.settings.SettingsService
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayEmailRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationEnabledDto
import okhttp3.ResponseBody
import io.reactivex.Observable
import retrofit2.Response

class SettingsRepository(
    internal val eventBus: DiscipleEventBus,
    private val settingsService: SettingsService
) {

    /**
     * Stream errors become a Left with code -1, the throwable's localized message (empty if null)
     * and the throwable itself. There is no observeOn, so results are not moved to the main
     * thread.
     */
    fun changeEmail(email: Email): Observable<Either<BasicError, SettingsChangeResponse>> {
        return settingsService.changeEmail(ChangeDisplayEmailRequestDto(email.email))
            .subscribeOn(Schedulers.io())
            .map { response -> response.map { eventBus.postEvent(InAppEvent.UpdateAccount());
                SettingsChangeResponse(it.email.requiresConfirmation) } }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }
    }

    /**
     * Unlike changeEmail, there is no onErrorReturn, so stream errors reach the subscriber's
     * onError.
     */
    fun changeName(name: String): Observable<Either<BasicError, NameChangeResponse>> {
        return settingsService.changeName(ChangeDisplayNameRequestDto(name))
            .subscribeOn(Schedulers.io())
            .map { it.map { eventBus.postEvent(InAppEvent.UpdateAccount());
                // This it is the unwrapped response value, shadowing the outer it, and its error
                // field is passed on.
                NameChangeResponse(it.error) } }
    }

    fun retrieveNotificationBlocksResponse() : Observable<Either<BasicError, NotificationBlocksResponseDto>> =
        settingsService.retrieveNotificationBlocksResponse()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Neither this method nor the other notification methods map errors, so failures arrive
     * through onError.
     */
    fun setNotificationFlag(enabled: Boolean) : Observable<Either<BasicError, Response<ResponseBody>>> =
        settingsService.setNotificationFlag(NotificationEnabledDto(enabled))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun updateNotificationBlocks(notificationBlocksRequest: NotificationBlocksRequestDto) : Observable<Either<BasicError, Response<ResponseBody>>> =
        settingsService.updateNotificationBlocks(notificationBlocksRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
