/*
 * Implements SettingsService over SettingsServiceRetrofit, turning each call's Observable into one
 * that emits Either values. Success mappers wrap responses in Right. Error mappers, attached
 * through onErrorReturn, turn any stream error into a Left, so subscribers get a value and then
 * completion instead of an onError signal. Only changeName inspects the HTTP response itself,
 * using the injected Context to build localized title/message pairs from the server's error body.
 */
package app.settings.impl

import android.content.Context
import com.google.gson.Gson
import strings.AppStrings
import uk.co.valroro.disciple.backend.service.settings.SettingsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.ErrorResponseDto
import uk.co.valroro.disciple.core.service.settings.SettingsService
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayEmailRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.ChangeDisplayNameResponseDto
import uk.co.valroro.disciple.core.service.account.dto.ChangeEmailResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationEnabledDto
import okhttp3.ResponseBody
import io.reactivex.Observable
import retrofit2.Response

class RetrofitSettingsService(
    val context: Context,
    private val retrofit: SettingsServiceRetrofit,
) : SettingsService {

    override fun changeEmail(request: ChangeDisplayEmailRequestDto): Observable<Either<BasicError, ChangeEmailResponseDto>> {
        return retrofit.changeDisplayEmail(request)
            .map(ChangeEmailSuccessMapper)
            .onErrorReturn(ChangeEmailErrorMapper)
    }

    override fun changeName(request: ChangeDisplayNameRequestDto): Observable<Either<BasicError, ChangeDisplayNameResponseDto>> {
        // Only status 200 counts as success; any other code, including other 2xx codes such as
        // 204, takes the error-body path.
        return retrofit.changeDisplayName(request)
            .map<Either<BasicError, ChangeDisplayNameResponseDto>> { result ->
                if (result.code() == 200) {
                    // A null body makes this throw inside map, and onErrorReturn below turns that
                    // into a Left.
                    Either.Right(result.body()!!)
                } else {
                    // A failed change is still delivered as a response carrying a title/message pair
                    val objErrorResponseDto = Gson().fromJson(result.errorBody()?.string() ?: "{}", ErrorResponseDto::class.java)
                    val errorType = objErrorResponseDto.errors?.getOrDefault("user", "")
                    val displayNameError = objErrorResponseDto.errors?.getOrDefault("display_name", "")
                    // The "user" error takes precedence over the "display_name" one. With errors
                    // {user: "x", display_name: "not_available"}, the else branch yields the
                    // not-available pair. A user value of "not_available" yields that pair
                    // whatever display_name holds.
                    val errorDto = when (errorType) {
                        "display_name_change_unavailable" -> context.getString(AppStrings.errorTitle) to context.getString(AppStrings.displayNameChangeUnavailableMessage)
                        "not_available" -> context.getString(AppStrings.notAvailableTitle) to context.getString(AppStrings.notAvailableMessage)
                        else -> {
                            if ("not_available" == displayNameError) {
                                context.getString(AppStrings.notAvailableTitle) to context.getString(AppStrings.notAvailableMessage)
                            } else {
                                context.getString(AppStrings.errorTitle) to context.getString(AppStrings.genericErrorMessage)
                            }
                        }
                    }
                    // Server-side rejections are still emitted as Right; callers tell them apart
                    // only by the pair inside the DTO.
                    Either.Right(ChangeDisplayNameResponseDto(errorDto))
                }

            }.onErrorReturn(ChangeNameErrorMapper)
    }

    override fun retrieveNotificationBlocksResponse(): Observable<Either<BasicError, NotificationBlocksResponseDto>> =
        retrofit.retrieveNotificationBlocksResponse()
            .map(NotificationBlocksSuccessMapper)
            .onErrorReturn(NotificationBlocksErrorMapper)

    /**
     * Passes the raw Retrofit response through as a Right, so non-2xx statuses are not turned into
     * a Left here.
     */
    override fun setNotificationFlag(notifications_enabled: NotificationEnabledDto): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.setNotificationFlag(notifications_enabled)
            .map(NotificationFlagSuccessMapper)
            .onErrorReturn(NotificationFlagErrorMapper)

    /**
     * Handles the raw response the same way as setNotificationFlag; the return type is inferred
     * from the two mappers.
     */
    override fun updateNotificationBlocks(notificationBlocksRequest: NotificationBlocksRequestDto) =
        retrofit.updateNotificationBlocks(notificationBlocksRequest)
            .map(UpdateBlocksSuccessMapper)
            .onErrorReturn(UpdateBlocksErrorMapper)

    companion object

}
