package uk.co.valroro.disciple.core.service.settings





import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayEmailRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameResponseDto
import uk.co.valroro.disciple.core.service.account.dto.ChangeEmailResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationEnabledDto
import retrofit2.http.Body as a_2
import okhttp3.ResponseBody as e0_2
import io.reactivex.Observable as o_2
import retrofit2.Response as t_2

/**
 * Every call wraps its outcome in an Either, so a failed request is a left BasicError value rather
 * than an exception.
 */
interface SettingsService {

    fun retrieveNotificationBlocksResponse(): o_2<Either<BasicError, NotificationBlocksResponseDto>>

    /**
     * Sends the full block set at once; any flag left at its default goes out as false, meaning
     * not blocked.
     */
    fun updateNotificationBlocks(request: NotificationBlocksRequestDto): o_2<Either<BasicError, t_2<e0_2>>>

    fun changeName(request: ChangeDisplayNameRequestDto): o_2<Either<BasicError, ChangeDisplayNameResponseDto>>

    fun changeEmail(request: ChangeDisplayEmailRequestDto): o_2<Either<BasicError, ChangeEmailResponseDto>>

    /**
     * The annotation on the parameter marks how this value is sent with the request.
     */
    fun setNotificationFlag(@a_2 notificationEnabled: NotificationEnabledDto)
            : o_2<Either<BasicError, t_2<e0_2>>>
}
