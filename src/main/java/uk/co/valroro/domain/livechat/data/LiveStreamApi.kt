/*
 * Retrofit endpoints for the v2 livestreams resource: create a stream, read one back, change its
 * state, and post a viewer count. Each method returns an RxJava Single that makes the request only
 * when subscribed. Every call except the viewer count parses its reply into LiveStreamResponseDto,
 * which wraps a LivestreamDto.
 */
package uk.co.valroro.domain.livechat.data

import io.reactivex.Single
import retrofit2.Response
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface LiveStreamApi {

    /**
     * Sends form fields, and Retrofit leaves out any field whose value is null. With the defaults,
     * push_enabled and broadcast_id are therefore absent from the body.
     */
    @JvmSuppressWildcards
    @FormUrlEncoded
    @PUT("/api/v2/livestreams/{id}")
    fun putLiveStreamStatus(
        @Path(value = "id") streamId: Long,
        @Field("state") state: LiveStreamStatus?,
        @Field("push_enabled") pushEnabled: Boolean? = null,
        @Field("broadcast_id") broadcastId: String? = null
    ): Single<LiveStreamResponseDto?>

    /**
     * Takes the same form fields as the PUT above but sends them with PATCH. The enum goes out
     * through toString, which is its constant name.
     */
    @JvmSuppressWildcards
    @FormUrlEncoded
    @PATCH("/api/v2/livestreams/{id}")
    fun updateLiveStreamStatus(
        @Path(value = "id") streamId: Long,
        @Field("state") state: LiveStreamStatus?,
        @Field("push_enabled") pushEnabled: Boolean? = null,
        @Field("broadcast_id") broadcastId: String? = null
    ): Single<LiveStreamResponseDto?>

    @JvmSuppressWildcards
    @POST("/api/v2/livestreams")
    fun createLiveStream(
        @Body createLiveStreamBody: CreateLiveStreamRequestDto?
    ): Single<LiveStreamResponseDto?>

    /**
     * Returns the raw Retrofit Response, so callers read the status code themselves instead of
     * getting a parsed body.
     */
    @JvmSuppressWildcards
    @POST("/api/v2/livestreams/{id}/viewers")
    fun postViewersCount(
        @Path(value = "id") streamId: Long,
        @Body viewerCount: ViewerCountDto?
    ): Single<Response<ResponseBody?>?>

    /**
     * Reads one livestream record by its numeric id.
     */
    @JvmSuppressWildcards
    @GET("/api/v2/livestreams/{id}")
    fun fetchLiveStreamUrl(
        @Path(value = "id") streamId: Long
    ): Single<LiveStreamResponseDto?>
}
