/*
 * Loads the notification blocks once when the ViewModel is created, publishes them through
 * LiveData, and sends changed blocks back through the repository. Each repository stream is
 * flat-mapped through a mapper that turns a failed Either into an Rx error, so failures reach the
 * error logger instead of the UI. Both the load and every update subscription go into one
 * CompositeDisposable, which is released in onCleared.
 */
package uk.co.valroro.domain.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Response
import okhttp3.ResponseBody
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.getOrThrow
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.settings.SettingsRepository
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksRequestDto
import uk.co.valroro.disciple.core.service.settings.dto.NotificationBlocksResponseDto

class NotificationSettingsViewModel(
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * Written only by the load in init, through postValue, which can be called from any thread; it
     * stays empty if the load fails.
     */
    private val blocksResponse = MutableLiveData<NotificationBlocksResponseDto>()
    private val disposables = CompositeDisposable()

    init {
        // Runs once per ViewModel instance; a failed Either ends the stream with an error, so
        // nothing is posted and the load is not retried.
        settingsRepository
            .retrieveNotificationBlocksResponse()
            .flatMap(RetrieveResponseMapper::invoke)
            .subscribeBy(
                onError = RetrieveErrorLogger,
                onNext = { blocksResponse.postValue(it) }
            )
            .addTo(disposables)
    }

    override fun onCleared() {
        // After this, RxJava disposes anything added to the composite right away, so updates made
        // later are cancelled at once.
        disposables.dispose()
    }

    fun getBlocksResponse(): MutableLiveData<NotificationBlocksResponseDto> = blocksResponse

    fun updateNotificationBlocks(notificationBlocks: NotificationBlocksDto) {
        // Only failures are observed: a successful response is dropped, and blocksResponse is not
        // reloaded.
        settingsRepository
            .updateNotificationBlocks(NotificationBlocksRequestDto(notificationBlocks))
            .flatMap(UpdateResponseMapper::invoke)
            .subscribeBy(onError = UpdateErrorLogger)
            .addTo(disposables)
    }

    private object RetrieveErrorLogger : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            Timber.e(it, "failed retrieveNotificationBlocksResponse()")
        }
    }

    private object UpdateErrorLogger : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            Timber.e(it, "failed updatePreferences()")
        }
    }

    // Unwraps the Either lazily: emits its value, or errors with its failure.
    private object UpdateResponseMapper : (Either<BasicError, Response<ResponseBody>>) -> ObservableSource<out Response<ResponseBody>> {
        override fun invoke(it: Either<BasicError, Response<ResponseBody>>): ObservableSource<out Response<ResponseBody>> =
            Observable.fromCallable { it.getOrThrow() }
    }

    // Unwraps the Either lazily: emits its value, or errors with its failure.
    private object RetrieveResponseMapper : (Either<BasicError, NotificationBlocksResponseDto>) -> ObservableSource<out NotificationBlocksResponseDto> {
        override fun invoke(it: Either<BasicError, NotificationBlocksResponseDto>): ObservableSource<out NotificationBlocksResponseDto> =
            Observable.fromCallable { it.getOrThrow() }
    }
}
