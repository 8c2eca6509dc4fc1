package billing2

import android.app.Application
import billing2.BillingEvent.Connected
import billing2.BillingEvent.Disconnected
import billing2.BillingEvent.PurchasesUpdateListenerError
import billing2.BillingEvent.PurchasesUpdated
import billing2.BillingEvent.SetupError
import billingwrapper.BillingClientWrapper
import com.android.billingclient.api.a_2
import com.android.billingclient.api.e_2
import ef.a
import ef.j
import gf.d_2
import je.b_2
import timber.log.Timber
import uk.co.valroro.feature.paywall.data.BillingErrorFactory
import x4.c_2
import x4.g_2

/**
 * Keeps one billing client alive by rebuilding and reconnecting it whenever a Disconnected event
 * arrives.
 */
class BillingClientWrapperFactory(
    private val billingErrorFactory: BillingErrorFactory,
    private val billingClientBuilder: () -> a_2.a_3
) : BillingClientWrapper.Factory {

    constructor(
        application: Application,
        billingErrorFactory: BillingErrorFactory
    ) : this(billingErrorFactory, {
        // The default builder's listener is a no-op, since buildClient replaces it with one that
        // feeds the event stream.
        a_2.h(application)
            .b()
            .c { _, _ -> /* This is already handled by purchasesUpdatedListener, no need to pass another here */ }
    })

    override fun create(): BillingClientWrapper {
        val disposables = b_2()
        val events = gf.a_2.K0<BillingEvent>()
        val clients = gf.a_2.K0<a_2>()
        val wrapper = BillingClientWrapperImpl(billingErrorFactory, clients, events, disposables)
        Timber.a("Billing:Created billingClientWrapperImpl=$wrapper")

        // Each Disconnected event triggers a fresh connect, so transient errors and service drops
        // reconnect without caller action.
        val disconnectedClients = events
            .I { it is Disconnected }
            .h(Disconnected::class.java)
            .b0 { it.billingClient }

        val connectedClients = events
            .I { it is Connected }
            .h(Connected::class.java)
            .b0 { it.billingClient }
            .B { Timber.a("Billing:Received billingClientWrapperImpl=$wrapper billingClient=$it") }

        disconnectedClients
            .B { billingClient ->
                // Close a client that is still connected before a new one is built
                if (billingClient.f()) {
                    billingClient.c()
                }
            }
            .j(
                onError = { logError(it, "Listening for disconnected clients") },
                onNext = { connect(events) }
            )
            .a(disposables)

        connectedClients
            .j(
                onError = { logError(it, "Listening for connected clients") },
                onNext = clients::onNext
            )
            .a(disposables)

        // Seeds the loop with an unconnected client so the first connect runs through the same
        // reconnect path.
        emitDisconnected(events)

        // Disposing the wrapper also ends both subscriptions above, stopping further reconnects.
        disposables.b(wrapper)

        return wrapper
    }

    private fun buildClient(billingClientEvents: d_2<BillingEvent>): a_2 {
        // Set after the builder returns, so a transient error arriving before then emits no
        // Disconnected event.
        var currentBillingClient: a_2? = null
        val purchasesUpdatedListener = g_2 { billingResult, purchases ->
            when {
                billingResult.isOk() -> {
                    when {
                        // A success with a null list is raised as a stream error rather than an
                        // empty update.
                        purchases == null -> billingClientEvents.onError(
                            billingErrorFactory.createError(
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
                // Transient purchase failures are treated as a lost connection and drive a
                // reconnect of the current client.
                billingResult.isTransientError() -> {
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

        val billingClientBuilder = billingClientBuilder().c(purchasesUpdatedListener)

        return billingClientBuilder.a().also {
            currentBillingClient = it
        }
    }

    private fun logError(throwable: Throwable, message: String) {
        Timber.e(throwable, "Fatal error while working with billing library. $message")
    }

    private fun connect(billingClientEvents: d_2<BillingEvent>) {
        with(buildClient(billingClientEvents)) {
            k(object : c_2 {
                override fun a(billingResult: e_2) {
                    billingClientEvents.onNext(
                        when {
                            billingResult.isOk() -> Connected(
                                this@with
                            )
                            // Transient setup failures retry through the reconnect loop, while
                            // other setup failures surface as SetupError and stop retrying.
                            billingResult.isTransientError() -> Disconnected(
                                this@with
                            )
                            else -> SetupError(billingResult)
                        }
                    )
                }

                // Service disconnection feeds back into the same stream, so the loop builds a
                // replacement client.
                override fun b() {
                    billingClientEvents.onNext(Disconnected(this@with))
                }
            })
        }
    }

    private fun emitDisconnected(billingClientEvents: d_2<BillingEvent>) {
        // This client is never connected; it only carries the Disconnected event that starts the
        // loop.
        val disconnectedState = billingClientBuilder().a()
        billingClientEvents.onNext(Disconnected(disconnectedState))
    }
}
