/*
 * Wraps a billing client, held in a behavior subject, as RxJava streams for launching purchases,
 * querying product details and purchases, consuming, acknowledging and checking subscription
 * support. Each operation waits for a client whose connection state is 2, makes one asynchronous
 * call, and keeps the first outcome. A transient failure publishes Disconnected on
 * billingClientEvents and completes empty, so the operation runs again on the next connected
 * client the subject emits. Other failures become errors from billingErrorFactory. The same event
 * subject carries purchase updates and setup errors, which purchaseUpdates and setupErrors turn
 * into values or errors.
 */
package billing2

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber
import uk.co.valroro.feature.paywall.data.BillingErrorFactory
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.ConsumeParams
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.lang.ref.WeakReference

class BillingClientWrapper(
    private val billingErrorFactory: BillingErrorFactory,
    private val billingClient: BehaviorSubject<BillingClient>,
    val billingClientEvents: Subject<BillingEvent>,
    private val compositeDisposable: CompositeDisposable
) : app.billing.BillingClientWrapper, Disposable {

    override fun launchBillingFlow(
        activity: Activity,
        productId: String,
        flowParams: BillingFlowParams
    ): Single<Purchase> {

        // Wrapping activity in a reference to allow releasing the Activity after the launch operation
        // is complete.
        val activityRef = WeakReference(activity)

        // Built before the launch but subscribed only after it, through andThen. It takes the
        // first update list that holds a purchase whose skus contain productId and skips lists
        // without one. An update-listener error fails it.
        val purchaseAndMatchProductId: Single<Purchase> = purchaseUpdates()
            .flatMapMaybe { purchases ->
                purchases.find { it.skus.contains(productId) }?.let { Maybe.just(it) } ?: Maybe.empty()
            }
            .take(1)
            .singleOrError()

        // The activity is read on subscription, so a collected activity fails with
        // IllegalArgumentException instead of launching. The reference is cleared on success,
        // error or dispose.
        return Single
            .fromCallable { activityRef.getActivityOrThrow() }
            .flatMap { launchBillingFlow(it, flowParams).andThen(purchaseAndMatchProductId) }
            .doOnError { activityRef.clear() }
            .doOnSuccess { activityRef.clear() }
            .doOnDispose { activityRef.clear() }
    }

    fun launchBillingFlow(
        activity: Activity,
        flowParams: BillingFlowParams
    ): Completable = observeConnectedClient()
        .flatMapMaybe { billingClient ->
            val code = billingClient.launchBillingFlow(activity, flowParams)
            // OK completes. A transient code marks the client disconnected and yields nothing, so
            // firstElement relaunches on the next connected client. Any other code fails with the
            // factory's error.
            when {
                code.isOk -> Maybe.just(code)
                code.isTransientError -> {
                    billingClientEvents.onNext(BillingEvent.Disconnected(billingClient))
                    Maybe.empty()
                }
                else -> Maybe.error(billingErrorFactory(code))
            }
        }
        .firstElement()
        .ignoreElement()

    /**
     * Setup errors are merged in, so a SetupError event fails the Single even before any connected
     * client arrives; firstOrError takes whichever comes first.
     */
    override fun querySkuDetails(skuDetailsParams: SkuDetailsParams): Single<List<SkuDetails>> = observeConnectedClient()
        .flatMapMaybe { billingClient ->
            Maybe.create<List<SkuDetails>> { emitter ->
                billingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                    if (emitter.isDisposed) return@querySkuDetailsAsync
                    handleSkuDetailsResponse(billingClient, emitter, billingResult, skuDetailsList)
                }
            }
        }
        .run { setupErrors<List<SkuDetails>>().mergeWith(this) }
        .firstOrError()

    override fun queryPurchases(skuType: String): Single<List<Purchase>> = observeConnectedClient()
        .flatMapMaybe { billingClient ->
            Maybe.create<List<Purchase>> { emitter ->
                billingClient.queryPurchasesAsync(skuType) { result, purchases ->
                    if (emitter.isDisposed) return@queryPurchasesAsync

                    when {
                        result.isOk -> emitter.onSuccess(purchases)
                        result.isTransientError -> {
                            billingClientEvents.onNext(BillingEvent.Disconnected(billingClient))
                            emitter.onComplete()
                        }
                        else -> emitter.onError(billingErrorFactory(result))
                    }
                }
            }
        }
        .run { setupErrors<List<Purchase>>().mergeWith(this) }
        .firstOrError()

    /**
     * Emits whether the first connected client supports subscriptions, unless a SetupError event
     * arrives first.
     */
    override fun consumePurchase(feature: String): Single<Boolean> = observeConnectedClient()
        .map(SubscriptionFeatureLambda)
        .run { setupErrors<Boolean>().mergeWith(this) }
        .take(1)
        .singleOrError()

    /**
     * Returns the token handed to the consume callback. Setup errors are not merged here, so this
     * waits for a connected client regardless of them.
     */
    override fun fetchPurchaseToken(consumeParams: ConsumeParams): Single<String> = observeConnectedClient()
        .flatMapMaybe { billingClient ->
            Maybe.create<String> { emitter ->
                billingClient.consumeAsync(consumeParams) { billingResult, token ->
                    if (emitter.isDisposed) return@consumeAsync

                    when {
                        billingResult.isOk -> emitter.onSuccess(token)
                        billingResult.isTransientError -> {
                            billingClientEvents.onNext(BillingEvent.Disconnected(billingClient))
                            emitter.onComplete()
                        }
                        else -> emitter.onError(billingErrorFactory(billingResult))
                    }
                }
            }
        }
        .firstOrError()

    /**
     * Only purchases in state 1 that are not yet acknowledged reach the client. Acknowledged ones
     * and every other state complete at once.
     */
    override fun acknowledgePurchase(purchase: Purchase): Completable =
        when (purchase.purchaseState) {
            1 -> if (purchase.isAcknowledged) {
                Completable.complete()
            } else {
                acknowledgeWithParams(
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                )
            }
            else -> {
                Completable.complete()
            }
        }

    private fun acknowledgeWithParams(params: AcknowledgePurchaseParams): Completable = observeConnectedClient()
        .flatMapMaybe { billingClient ->
            Maybe.create<BillingResult> { emitter ->
                billingClient.acknowledgePurchase(params) { billingResult ->
                    if (emitter.isDisposed) return@acknowledgePurchase

                    when {
                        billingResult.isOk -> emitter.onSuccess(billingResult)
                        billingResult.isTransientError -> {
                            billingClientEvents.onNext(BillingEvent.Disconnected(billingClient))
                            emitter.onComplete()
                        }
                        else -> emitter.onError(billingErrorFactory(billingResult))
                    }
                }
            }
        }
        .firstOrError()
        .ignoreElement()

    /**
     * Each PurchasesUpdateListenerError event becomes an error from the factory, which ends the
     * merged stream. Each PurchasesUpdated event becomes its purchase list, and other events are
     * dropped.
     */
    fun purchaseUpdates(): Observable<List<Purchase>> =
        billingClientEvents
            .filter(PurchaseUpdateFilter)
            .cast(BillingEvent.PurchasesUpdateListenerError::class.java)
            .flatMap { Observable.error<List<Purchase>>(billingErrorFactory(it.billingResult)) }
            .mergeWith(
                billingClientEvents
                    .filter(PurchasesRestoredFilter)
                    .cast(BillingEvent.PurchasesUpdated::class.java)
                    .map(PurchasesMapper)
            )

    /**
     * Logs every emitted client and passes only those in state 2, which getConnectionStateName
     * calls CONNECTED. The behavior subject replays its latest client to each new subscriber.
     */
    private fun observeConnectedClient(): Observable<BillingClient> = billingClient
        .doOnNext { Timber.d("Billing:Received billingClientWrapperImpl=$this billingClient=$it state=${getConnectionStateName(it)}") }
        .filter(ConnectedStateFilter)

    private fun handleSkuDetailsResponse(
        billingClient: BillingClient,
        emitter: MaybeEmitter<List<SkuDetails>>,
        billingResult: BillingResult,
        skuDetails: List<SkuDetails>?
    ) {
        when {
            // An OK result with a null list is treated as a fatal error, not as an empty success.
            billingResult.isOk -> skuDetails?.let { emitter.onSuccess(it) }
                ?: emitter.onError(billingErrorFactory.fatalError("querySkuDetailsAsync succeeds with OK, but returns null list. Looks like an invalid state on the Google Billing Client side."))
            billingResult.isTransientError -> {
                billingClientEvents.onNext(BillingEvent.Disconnected(billingClient))
                emitter.onComplete()
            }
            else -> emitter.onError(billingErrorFactory(billingResult))
        }
    }

    /**
     * Emits no values. The first SetupError becomes an error that ends any stream it is merged
     * into.
     */
    private fun <T : Any> setupErrors(): Observable<T> = billingClientEvents
        .filter(ResultEventFilter)
        .cast(BillingEvent.SetupError::class.java)
        .flatMap { Observable.error<T>(billingErrorFactory(it.billingResult)) }

    override fun close() {
        compositeDisposable.clear()
    }

    /**
     * Ends the connection only if the latest client exists and is ready; otherwise it does
     * nothing.
     */
    override fun dispose() {
        val client = billingClient.value
        if (client != null && client.isReady) {
            Timber.d("Billing:Disposing billingClientWrapperImpl=$this billingClient=$client state=${getConnectionStateName(client)}")
            client.endConnection()
        }
    }

    /**
     * Reads as disposed whenever there is no client or it is not ready, including before the first
     * connection.
     */
    override fun isDisposed(): Boolean = !(billingClient.value?.isReady ?: false)

    companion object
}

/**
 * Throws once the referent is collected or cleared; inside fromCallable this reaches the Single as
 * an error.
 */
internal fun WeakReference<Activity>.getActivityOrThrow() = get()
    ?: throw IllegalArgumentException("Activity reference was garbage collected")

/**
 * Names the numeric connection state for log lines; unknown values print "?".
 */
internal fun getConnectionStateName(billingClient: BillingClient): String {
    val state = billingClient.connectionState
    return when(state) {
        0 -> "DISCONNECTED"
        1 -> "CONNECTING"
        2 -> "CONNECTED"
        3 -> "CLOSED"
        else -> "?"
    }
}
