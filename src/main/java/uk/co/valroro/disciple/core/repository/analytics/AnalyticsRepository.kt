/*
 * Sends analytics events over HTTP through a Retrofit-created Api, each as a fire-and-forget
 * request: it is subscribed on the io scheduler, success or failure is only logged with Timber,
 * and the subscription is added to one shared CompositeDisposable. sendAnalyticsEvent posts query
 * parameters to a fixed tracking path. sendEvent and sendEventWithoutId wrap a single EventDto in
 * a SendAnalyticsDataDto, taking the app id and target URL from AppRepository and the user id from
 * AccountRepository.
 */
package uk.co.valroro.disciple.core.repository.analytics

import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url
import timber.log.Timber
import java.util.UUID
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.analytics.model.EventType
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.analytics.dto.EventDto
import uk.co.valroro.disciple.core.service.analytics.dto.SendAnalyticsDataDto

class AnalyticsRepository(
    private val appRepository: AppRepository,
    private val accountRepository: AccountRepository,
    retrofit: Retrofit) {
    private val analyticsService: Api = retrofit.create(Api::class.java)
    private val compositeDisposable = CompositeDisposable()

    /**
     * Uses the older endpoint: the event type and resource type come from the EventType values,
     * the attributes become extra query parameters, and the body is an empty string.
     */
    fun sendAnalyticsEvent(event: EventType, resourceId: String, attributes: Map<String, String>?) {
        analyticsService
                .sendEventOld(event.value, event.resourceType.value, resourceId, attributes, "")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeBy({ Timber.e(it) }, { Timber.d("Event sent") })
                .addTo(compositeDisposable)
    }

    fun sendEvent(sessionId: String, param: EventDto, versionName: String, platformVersion: String) {
        val eventId = UUID.randomUUID().toString()
        // Overwrites any id already on the caller's EventDto with a fresh random UUID, so the
        // caller's object is changed as a side effect.
        param.id = eventId

        val analyticsId = appRepository.analyticsId()
        val analyticsUrl = appRepository.analyticsUrl()
        // If there is no signed-in user instance, the event is still sent, with an empty user id.
        val userId = accountRepository.latestUserInstance()?.id ?: ""
        // Writes the session into the caller's own attribute map, so a reused EventDto keeps the
        // session key.
        param.attributes["session"] = sessionId
        val eventParam = SendAnalyticsDataDto(analyticsId, userId, versionName, platformVersion, "android", listOf(param))

        analyticsService
                .sendAnalyticsEvent(analyticsUrl, eventParam)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeBy({ Timber.e(it) }, { Timber.d("Event sent") })
                .addTo(compositeDisposable)
    }

    /**
     * Same as sendEvent except that no session attribute is added; the event still receives a new
     * UUID id.
     */
    fun sendEventWithoutId(param: EventDto, versionName: String, platformVersion: String) {
        val eventId = UUID.randomUUID().toString()
        param.id = eventId

        val analyticsId = appRepository.analyticsId()
        val analyticsUrl = appRepository.analyticsUrl()
        val userId = accountRepository.latestUserInstance()?.id ?: ""
        val eventParam = SendAnalyticsDataDto(analyticsId, userId, versionName, platformVersion, "android", listOf(param))

        analyticsService
            .sendAnalyticsEvent(analyticsUrl, eventParam)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribeBy({ Timber.e(it) }, { Timber.d("Event sent") })
            .addTo(compositeDisposable)
    }

    interface Api {
        @POST("/api/v1/tracking/events")
        fun sendEventOld(
            @Query("event_type") eventType: String,
            @Query("resource_type") resourceType: String,
            @Query("resource_id") resourceId: String,
            @QueryMap attributes: Map<String, String>?,
            @Body extra: Any
        ): Completable

        @POST
        fun sendAnalyticsEvent(@Url dsn: String, @Body body: SendAnalyticsDataDto): Completable
    }
}
