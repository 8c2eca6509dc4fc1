/*
 * Declares account settings endpoints for Retrofit: display name and email changes, the device
 * notification toggle, and reading and replacing notification blocks, with createService building
 * the client from a configured Retrofit instance. Calls typed Response<...> hand back the status
 * and headers alongside the body, while the others emit only the parsed body.
 */
package uk.co.valroro.disciple.backend.service.settings

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayEmailRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameResponseDto
import uk.co.valroro.disciple.core.service.account.dto.ChangeEmailResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationEnabledDto

interface SettingsServiceRetrofit {

    /**
     * Unlike changeDisplayEmail, the result is wrapped in Response, so error statuses can be
     * inspected rather than arriving only as an error.
     */
    @POST("/api/v2/account/display_name")
    fun changeDisplayName(@Body body: ChangeDisplayNameRequestDto): Observable<Response<ChangeDisplayNameResponseDto>>

    @POST("/api/v2/account/email")
    fun changeDisplayEmail(@Body body: ChangeDisplayEmailRequestDto): Observable<ChangeEmailResponseDto>

    @PUT("/api/v2/device/notifications_toggle")
    fun setNotificationFlag(@Body body: NotificationEnabledDto): Observable<Response<ResponseBody>>

    /**
     * Reads the blocks, while updateNotificationBlocks posts to the same path.
     */
    @GET("/api/v1/notification_blocks")
    fun retrieveNotificationBlocksResponse(): Observable<NotificationBlocksResponseDto>

    @POST("/api/v1/notification_blocks")
    fun updateNotificationBlocks(@Body body: NotificationBlocksRequestDto): Observable<Response<ResponseBody>>

    companion object Factory {

        fun createService(retrofit: Retrofit): SettingsServiceRetrofit = retrofit.create(SettingsServiceRetrofit::class.java)

    }

}
