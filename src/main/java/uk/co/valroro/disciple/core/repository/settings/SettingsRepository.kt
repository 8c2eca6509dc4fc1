package uk.co.valroro.disciple.core.repository.settings

import io.reactivex.Observable
import ff.a_2
import retrofit2.Response
import okhttp3.ResponseBody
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

class SettingsRepository(
    internal val eventBus: DiscipleEventBus,
    private val settingsService: SettingsService
) {

    fun changeEmail(email: Email): Observable<Either<BasicError, SettingsChangeResponse>> {
        return settingsService.changeEmail(ChangeDisplayEmailRequestDto(email.email))
            .t0(a_2.c())
            .b0 { response -> map(response) { eventBus.postEvent(InAppEvent.UpdateAccount());
                SettingsChangeResponse(it.email.requiresConfirmation) } }
            .j0 { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }
    }

    fun changeName(name: String): Observable<Either<BasicError, NameChangeResponse>> {
        return settingsService.changeName(ChangeDisplayNameRequestDto(name))
            .t0(a_2.c())
            .b0 { map(it) { eventBus.postEvent(InAppEvent.UpdateAccount());
                NameChangeResponse(it.error) } }
    }

    /**
     * These three calls return the service result unchanged and post no events.
     */
    fun retrieveNotificationBlocksResponse() : Observable<Either<BasicError, NotificationBlocksResponseDto>> =
        settingsService.retrieveNotificationBlocksResponse()
            .t0(a_2.c())
            .f0(ie.a_2.a())

    fun setNotificationFlag(enabled: Boolean) : Observable<Either<BasicError, Response<ResponseBody>>> =
        settingsService.setNotificationFlag(NotificationEnabledDto(enabled))
            .t0(a_2.c())
            .f0(ie.a_2.a())

    fun updateNotificationBlocks(notificationBlocksRequest: NotificationBlocksRequestDto) : Observable<Either<BasicError, Response<ResponseBody>>> =
        settingsService.updateNotificationBlocks(notificationBlocksRequest)
            .t0(a_2.c())
            .f0(ie.a_2.a())
}
