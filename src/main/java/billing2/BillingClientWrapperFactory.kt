/*
 * Creates billing wrappers whose billing client is rebuilt and reconnected each time it drops. In
 * create, a shared event subject feeds two subscriptions: each Disconnected event ends the old
 * client if it is ready and starts a new one, and each Connected event passes its client into a
 * BehaviorSubject that the wrapper reads. Clients made in connect report connection and purchase
 * results back into that same subject. The first Disconnected event, from emitDisconnected, starts
 * the first connection, so it must come after both subscriptions exist.
 */
package billing2

import android.app.Application
import billing2.BillingEvent.Connected
import billing2.BillingEvent.Disconnected
import billing2.BillingEvent.PurchasesUpdateListenerError
import billing2.BillingEvent.PurchasesUpdated
import billing2.BillingEvent.SetupError
import app.billing.BillingClientWrapper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import timber.log.Timber
import uk.co.valroro.feature.paywall.data.BillingErrorFactory
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * The builder lambda runs again for every client, so each build starts from a fresh builder.
 */
class BillingClientWrapperFactory(
    private val billingErrorFactory: BillingErrorFactory,
    private val billingClientBuilder: () -> BillingClient.Builder
) : BillingClientWrapper.Factory {

    constructor(
        application: Application,
        billingErrorFactory: BillingErrorFactory
    ) : this(billingErrorFactory, {
        // buildClient replaces this no-op listener, but emitDisconnected builds with it as it is.
        BillingClient.newBuilder(application)
            .enablePendingPurchases()
            .setListener { _, _ -> /* This is already handled by purchasesUpdatedListener, no need to pass another here */ }
    })

    override fun create(): BillingClientWrapper {
        val disposables = CompositeDisposable()
        // A PublishSubject drops events sent before anyone subscribes, so no event may be emitted
        // until both subscriptions below are in place.
        val events = PublishSubject.create<BillingEvent>()
        // A BehaviorSubject replays the latest connected client to late subscribers, so the
        // wrapper always sees the current client.
        val clients = BehaviorSubject.create<BillingClient>()
        val wrapper = billing2.BillingClientWrapper(billingErrorFactory, clients, events, disposables)
        Timber.d("Billing:Created billingClientWrapperImpl=$wrapper")

        val disconnectedClients = events
            .filter { it is Disconnected }
            .cast(Disconnected::class.java)
            .map { it.billingClient }

        val connectedClients = events
            .filter { it is Connected }
            .cast(Connected::class.java)
            .map { it.billingClient }
            .doOnNext { Timber.d("Billing:Received billingClientWrapperImpl=$wrapper billingClient=$it") }

        // Each disconnect leads to a new client being built, so there is always exactly one
        // reconnect attempt per Disconnected event.
        disconnectedClients
            .doOnNext { billingClient ->
                // Close a client that is still connected before a new one is built
                if (billingClient.isReady) {
                    billingClient.endConnection()
                }
            }
            .subscribeBy(
                onError = { logError(it, "Listening for disconnected clients") },
                onNext = { connect(events) }
            )
            .addTo(disposables)

        connectedClients
            .subscribeBy(
                onError = { logError(it, "Listening for connected clients") },
                onNext = clients::onNext
            )
            .addTo(disposables)

        // The placeholder client was never started, so isReady is false: no endConnection happens,
        // and connect builds the first real client.
        emitDisconnected(events)

        // The wrapper is disposed along with both subscriptions when the shared
        // CompositeDisposable is disposed.
        disposables.add(wrapper)

        return wrapper
    }

    private fun buildClient(billingClientEvents: Subject<BillingEvent>): BillingClient {
        // The listener is made before the client exists, so it captures this variable, which is
        // set once build returns.
        var currentBillingClient: BillingClient? = null
        val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            when {
                billingResult.isOk -> {
                    when {
                        // onError ends the events subject, so both subscriptions log the error and
                        // stop, and no further reconnects happen.
                        purchases == null -> billingClientEvents.onError(
                            billingErrorFactory.fatalError(
                                "PurchasesUpdatedListener succeeds with OK, but returns null list."
                            )
                        )
                        else -> billingClientEvents.onNext(
                            PurchasesUpdated(
                                purchases
                            )
                        )
                    }
                }
                // A transient error is turned into Disconnected, which goes through the reconnect
                // path above; before the client is assigned, the error is dropped.
                billingResult.isTransientError -> {
                    currentBillingClient?.let { billingClient ->
                        billingClientEvents.onNext(
                            Disconnected(
                                billingClient
                            )
                        )
                    }
                }
                else -> billingClientEvents.onNext(
                    PurchasesUpdateListenerError(
                        billingResult
                    )
                )
            }
        }

        val billingClientBuilder = billingClientBuilder().setListener(purchasesUpdatedListener)

        return billingClientBuilder.build().also {
            currentBillingClient = it
        }
    }

    private fun logError(throwable: Throwable, message: String) {
        Timber.e(throwable, "Fatal error while working with billing library. $message")
    }

    private fun connect(billingClientEvents: Subject<BillingEvent>) {
        // Inside with, this@with is the newly built client, so every event names the client it
        // concerns.
        with(buildClient(billingClientEvents)) {
            startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    billingClientEvents.onNext(
                        when {
                            billingResult.isOk -> Connected(
                                this@with
                            )
                            // A transient setup failure loops back to connect and tries again with
                            // a freshly built client.
                            billingResult.isTransientError -> Disconnected(
                                this@with
                            )
                            else -> SetupError(billingResult)
                        }
                    )
                }

                override fun onBillingServiceDisconnected() {
                    billingClientEvents.onNext(Disconnected(this@with))
                }
            })
        }
    }

    /**
     * Builds a client that is never started, used only to seed the first Disconnected event.
     */
    private fun emitDisconnected(billingClientEvents: Subject<BillingEvent>) {
        val disconnectedState = billingClientBuilder().build()
        billingClientEvents.onNext(Disconnected(disconnectedState))
    }
}
