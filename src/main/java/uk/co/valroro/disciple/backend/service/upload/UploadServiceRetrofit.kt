/*
 * Declares the module-internal Retrofit endpoint that POSTs with no body to the federated
 * credentials path and emits the S3 upload parameters DTO; instances come from the companion
 * factory.
 */
package uk.co.valroro.disciple.backend.service.upload

import retrofit2.Retrofit
import retrofit2.http.POST
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import io.reactivex.Observable

internal interface UploadServiceRetrofit {

    companion object Factory {
        fun createService(retrofit: Retrofit): UploadServiceRetrofit =
            retrofit.create(UploadServiceRetrofit::class.java)
    }

    @POST("/api/v1/federated_credentials")
    fun retrieveUploadParameters(): Observable<S3UploadParametersDto>
}
