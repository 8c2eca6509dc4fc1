package uk.co.valroro.feature.settings.account.data

import app.result.ErrorStatus
import account.Result
import app.result.ResultFunction
import jc.f_2
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.Retrofit
import okhttp3.ResponseBody
import uh.h_2

class DeleteAccountNetwork(
    private val gsonBuilder: f_2,
    private val retrofit: Retrofit,
) : ResultFunction {

    override fun invoke(input: Boolean): fe.u_2<Result> {
        return deleteAccount(input)
    }

    fun deleteAccount(
        deleteContent: Boolean,
    ): fe.u_2<Result> {
        val api = retrofit.b(AccountApi::class.java)
        val gson = gsonBuilder.d()
        return api.delete(DeleteAccountRequest(deleteContent))
            .B(ff.a_2.c())
            // On failure the error type is read from the response body
            .u { response ->
                if (response.f()) {
                    // A successful response carries no body worth reading and is mapped to
                    // Loading.
                    Result.Loading
                } else {
                    val errorBody = response.d()
                    // Both a missing error body and a body that parses to nothing map to
                    // NO_ERROR_BODY.
                    if (errorBody == null) {
                        Result.ErrorResult(ErrorStatus.NO_ERROR_BODY)
                    } else {
                        val errorResponse = gson.i(
                            errorBody.charStream(),
                            DeleteAccountResponse::class.java,
                        )

                        if (errorResponse == null) {
                            Result.ErrorResult(ErrorStatus.NO_ERROR_BODY)
                        } else {
                            // Only the first delete_content error decides the status.
                            Result.ErrorResult(errorResponse.getErrorType())
                        }
                    }
                }
            }
    }

    class DeleteAccountRequest(
        @SerializedName("delete_content") private val deleteContent: Boolean,
    )

    interface AccountApi {

        /**
         * DELETE normally has no body, so hasBody must be set for the delete_content flag to be
         * sent.
         */
        @h_2(
            path = "/api/v2/account",
            method = "DELETE",
            hasBody = true,
        )
        fun delete(
            @uh.a_2 body: DeleteAccountRequest,
        ): fe.u_2<Response<ResponseBody>>
    }
}
