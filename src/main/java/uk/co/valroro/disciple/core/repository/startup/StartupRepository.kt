/*
 * Wraps the startup endpoint and keeps the last converted answer in a BehaviorSubject, for readers
 * who want it at once and for readers who follow changes.
 */
package uk.co.valroro.disciple.core.repository.startup

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponse
import uk.co.valroro.disciple.core.repository.startup.model.StartupResponseDto

/**
 * Fetches the startup payload (badge counts, owned products, the user's updates channel) and keeps
 * the latest one for later readers.
 */
class StartupRepository(retrofit: Retrofit, private val startupConverter: StartupConverter) {

    private val api = retrofit.create(Api::class.java)

    /**
     * Stays empty until the first successful fetch. A failed or empty request leaves the previous
     * value in place.
     */
    private val latestStartup = BehaviorSubject.create<StartupResponse>()

    /**
     * Each subscription makes a new request; a result is stored, then emitted to onStartup()
     * observers.
     */
    fun getStartupInfo(): Maybe<StartupResponse> =
        api.getStartup()
            .map(startupConverter::convert)
            .doOnSuccess(latestStartup::onNext)

    /**
     * Null until a fetch has succeeded.
     */
    fun latestStartupResponse(): StartupResponse? = latestStartup.value

    /**
     * Replays the latest response, then every later one.
     */
    fun onStartup(): Observable<StartupResponse> = latestStartup

    /**
     * Retrofit builds this interface's implementation when the repository is constructed. The
     * leading slash resolves the path from the root of the base URL's host.
     */
    interface Api {
        @GET("/api/v1/startup")
        fun getStartup(): Maybe<StartupResponseDto>
    }
}
