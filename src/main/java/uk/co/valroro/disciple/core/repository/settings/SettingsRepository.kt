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
import okhttp3.ResponseBody as e0_2
import io.reactivex.Observable as o_2
import retrofit2.Response as t_2

class SettingsRepository(
    internal val eventBus: DiscipleEventBus,
    private val settingsService: SettingsService
) {

    fun changeEmail(email: Email): o_2<Either<BasicError, SettingsChangeResponse>> {
        return settingsService.changeEmail(ChangeDisplayEmailRequestDto(email.email))
            .subscribeOn(Schedulers.io())
            .map { response -> response.map { eventBus.postEvent(InAppEvent.UpdateAccount());
                SettingsChangeResponse(it.email.requiresConfirmation) } }
            .onErrorReturn { Either.Left(BasicError(-1, it.localizedMessage ?: "", it)) }
    }

    fun changeName(name: String): o_2<Either<BasicError, NameChangeResponse>> {
        return settingsService.changeName(ChangeDisplayNameRequestDto(name))
            .subscribeOn(Schedulers.io())
            .map { it.map { eventBus.postEvent(InAppEvent.UpdateAccount());
                NameChangeResponse(it.error) } }
    }

    /**
     * These three calls return the service result unchanged and post no events.
     */
    fun retrieveNotificationBlocksResponse() : o_2<Either<BasicError, NotificationBlocksResponseDto>> =
        settingsService.retrieveNotificationBlocksResponse()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun setNotificationFlag(enabled: Boolean) : o_2<Either<BasicError, t_2<e0_2>>> =
        settingsService.setNotificationFlag(NotificationEnabledDto(enabled))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun updateNotificationBlocks(notificationBlocksRequest: NotificationBlocksRequestDto) : o_2<Either<BasicError, t_2<e0_2>>> =
        settingsService.updateNotificationBlocks(notificationBlocksRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
