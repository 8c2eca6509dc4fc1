/*
 * Sends the account deletion request and turns the HTTP reply into a Result for callers of the
 * ResultFunction interface. invoke forwards to deleteAccount, which builds the Retrofit API and a
 * Gson instance on each call. It then maps a success to Result.Loading and a failure to an
 * ErrorResult read from the JSON error body.
 */
package uk.co.valroro.feature.settings.account.data

import app.result.ErrorStatus
import app.result.Result
import app.result.ResultFunction
import com.google.gson.GsonBuilder
import retrofit2.Response
import okhttp3.ResponseBody
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.HTTP
import com.google.gson.annotations.SerializedName
import retrofit2.Retrofit

class DeleteAccountNetwork(
    private val gsonBuilder: GsonBuilder,
    private val retrofit: Retrofit,
) : ResultFunction {

    override fun invoke(input: Boolean): Single<Result> {
        return deleteAccount(input)
    }

    fun deleteAccount(
        deleteContent: Boolean,
    ): Single<Result> {
        val api = retrofit.create(AccountApi::class.java)
        val gson = gsonBuilder.create()
        // Because the call returns a Response, error statuses arrive as an unsuccessful Response
        // rather than a Single error; only transport failures reach subscribers as errors.
        return api.delete(DeleteAccountRequest(deleteContent))
            .subscribeOn(Schedulers.io())
            // On failure the error type is read from the response body
            .map { response ->
                if (response.isSuccessful) {
                    Result.Loading
                } else {
                    val errorBody = response.errorBody()
                    if (errorBody == null) {
                        Result.ErrorResult(ErrorStatus.NO_ERROR_BODY)
                    } else {
                        // Gson returns null for an empty body, which is handled below; malformed
                        // JSON throws and fails the Single.
                        val errorResponse = gson.fromJson(
                            errorBody.charStream(),
                            DeleteAccountResponse::class.java,
                        )

                        if (errorResponse == null) {
                            Result.ErrorResult(ErrorStatus.NO_ERROR_BODY)
                        } else {
                            Result.ErrorResult(errorResponse.getErrorType())
                        }
                    }
                }
            }
    }

    /**
     * Serialized as {"delete_content": true} or false, the only field of the request body.
     */
    class DeleteAccountRequest(
        @SerializedName("delete_content") private val deleteContent: Boolean,
    )

    interface AccountApi {

        /**
         * The generic HTTP annotation is needed because Retrofit's DELETE annotation does not
         * allow a request body.
         */
        @HTTP(
            path = "/api/v2/account",
            method = "DELETE",
            hasBody = true,
        )
        fun delete(
            @Body body: DeleteAccountRequest,
        ): Single<Response<ResponseBody>>
    }
}
