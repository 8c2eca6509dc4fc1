/*
 * Declares the settings calls: reading and writing notification blocks, changing the display name
 * and email, and setting the notification flag. Each returns an RxJava Observable of an Either
 * with BasicError on the left, and the write calls that have no typed reply expose the raw
 * Retrofit response.
 */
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
import retrofit2.http.Body
import okhttp3.ResponseBody
import io.reactivex.Observable
import retrofit2.Response

interface SettingsService {

    fun retrieveNotificationBlocksResponse(): Observable<Either<BasicError, NotificationBlocksResponseDto>>

    /**
     * Sends the whole block set wrapped in NotificationBlocksRequestDto. The reply body is raw, so
     * any success check has to be made on the Response itself.
     */
    fun updateNotificationBlocks(request: NotificationBlocksRequestDto): Observable<Either<BasicError, Response<ResponseBody>>>

    fun changeName(request: ChangeDisplayNameRequestDto): Observable<Either<BasicError, ChangeDisplayNameResponseDto>>

    /**
     * The reply type comes from the account dto package, while the request type comes from
     * settings dto.
     */
    fun changeEmail(request: ChangeDisplayEmailRequestDto): Observable<Either<BasicError, ChangeEmailResponseDto>>

    fun setNotificationFlag(@Body notificationEnabled: NotificationEnabledDto)
            : Observable<Either<BasicError, Response<ResponseBody>>>
}
