/*
 * Wraps a Retrofit-generated Api for the activities endpoints in Rx streams: one fetches the
 * new-activity count, one fetches and converts the activities list, and two mark all activities or
 * a single activity seen. Every call subscribes and emits on the io scheduler.
 */
package uk.co.valroro.disciple.core.repository.activities

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class ActivitiesRepository(
    retrofit: Retrofit,
    private val activitiesConverter: ActivitiesConverter
) {

    private val api: Api = retrofit.create(Api::class.java)

    /**
     * A missing total_count in the response yields 0.
     */
    fun getActivitiesTotalCount(): Single<Int> =
            api.getActivitiesTotalCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map { it.totalCount ?: 0 }

    fun getNotificationActivities(): Single<List<NotificationActivity>> =
            api.getNotificationActivities()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(activitiesConverter::convertActivitiesResponse)

    fun markActivitiesSeen(): Completable =
            api.markActivitiesSeen("")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

    /**
     * activityId fills the {activity-id} path segment.
     */
    fun markActivitySeen(activityId: String): Completable =
            api.markActivitySeen(activityId, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())

    /**
     * Endpoint paths start with a slash, so Retrofit resolves them against the host of the base
     * URL and drops any path the base URL has.
     */
    interface Api {
        @GET("/api/v2/new_activities/total_count")
        fun getActivitiesTotalCount(): Single<ActivitiesTotalCountDto>

        @GET("/api/v2/activities")
        fun getNotificationActivities(): Single<ActivitiesResponseDto>

        @POST("/api/v2/new_activities/mark_as_seen")
        fun markActivitiesSeen(@Body body: Any): Completable

        @POST("/api/v2/activities/{activity-id}/mark_as_seen")
        fun markActivitySeen(@Path("activity-id") activityId: String, @Body body: Any): Completable
    }
}
