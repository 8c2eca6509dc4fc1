/*
 * Resolves a video id to its playback URL by calling the video endpoint with redirects turned off.
 * The factory copies the shared Retrofit and OkHttp setup, so only this API skips redirects. A 302
 * reply is turned into a success that carries its Location header, and the URL is paired with the
 * id in a UrlVideo.
 */
package uk.co.valroro.disciple.core.repository.video

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Retrofit
import okhttp3.OkHttpClient
import retrofit2.http.Path
import uk.co.valroro.disciple.core.repository.video.model.entity.UrlVideo
import retrofit2.http.GET

class VideoRepository(apiFactory: ApiFactory) {

    class ApiFactory(
        private val retrofit: Retrofit,
        private val okHttpClient: OkHttpClient
    ) {
        fun create(): Api {
            // If OkHttp followed the 302 itself, the Location header would never reach the error
            // handler in fetchVideo.
            val clientWithoutFollowRedirects = okHttpClient.newBuilder()
                .followRedirects(false)
                .build()

            return retrofit.newBuilder()
                .client(clientWithoutFollowRedirects)
                .build()
                .create(Api::class.java)
        }
    }

    interface Api {
        @GET("/api/v1/videos/{id}")
        fun getVideoUrl(@Path("id") videoId: Long): Single<String>
    }

    private val api: Api = apiFactory.create()

    fun loadVideo(videoId: Long): Single<UrlVideo> = fetchVideo(videoId)

    private fun fetchVideo(videoId: Long): Single<UrlVideo> {
        return api.getVideoUrl(videoId)
            .onErrorResumeNext { throwable ->
                // A redirect response carries the video URL in its Location header
                if (throwable is HttpException && throwable.code() == 302) {
                    // A 302 with no Location header gives an empty URL rather than an error.
                    val location = throwable.response()?.headers()?.get("Location").orEmpty()
                    Single.just(location)
                } else {
                    Single.error(throwable)
                }
            }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { videoUrl -> UrlVideo(videoId, videoUrl) }
    }
}
