/*
 * Shows purchase progress inside a fragment's view by moving a status text and a progress bar
 * through fixed steps, then signals dismissal once the purchase is acknowledged. attach registers
 * the view on the fragment's view lifecycle, and ON_CREATE of that lifecycle looks up the views.
 * updateStatus then drives the views, and ON_DESTROY cancels any pending dismiss timer. Callers
 * observe dismissEvent to close the screen.
 */
package uk.co.valroro.feature.paywall.ui

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.billing.PurchasedItem
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber
import uk.co.valroro.cvgnation.R
import java.util.concurrent.TimeUnit

class PurchaseProgressView private constructor(private val fragment: Fragment) : LifecycleEventObserver {

    private lateinit var status: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Starts as an already-disposed handle, so ON_DESTROY can dispose it even when no timer was
     * ever scheduled.
     */
    private var disposable: Disposable = Disposables.disposed()
    val dismissEvent: MutableLiveData<Unit> = MutableLiveData()

    companion object {

        fun attach(fragment: Fragment): PurchaseProgressView {
            // viewLifecycleOwner throws unless the fragment's view exists, so attach must run from
            // onViewCreated or later. The new observer then receives the replayed ON_CREATE at
            // once.
            return PurchaseProgressView(fragment).also { fragment.viewLifecycleOwner.lifecycle.addObserver(it) }
        }
    }

    private fun scheduleDismiss() {
        // The timer emits off the main thread by default, which is why dismissEvent uses postValue
        // rather than setValue.
        disposable = Single.timer(200, TimeUnit.MILLISECONDS).subscribeBy(
            onError = { Timber.e(it, "Failed to dismiss dialog after 200 millis") },
            onSuccess = { dismissEvent.postValue(Unit) }
        )
    }

    /**
     * The steps are 50, 75 and 100 percent for purchased, verified and acknowledged, and other
     * statuses leave the views untouched. Calling this before ON_CREATE throws, because the
     * lateinit views are not yet set.
     */
    fun <T> updateStatus(purchasedItem: PurchasedItem<T>) = when (purchasedItem.status) {
        PurchasedItem.PurchaseStatus.GOOGLE_PURCHASED -> statusPurchased()
        PurchasedItem.PurchaseStatus.API_VERIFIED -> statusVerified()
        PurchasedItem.PurchaseStatus.GOOGLE_ACKNOWLEDGED -> statusAcknowledged()
        else -> Unit
    }

    private fun statusPurchased() {
        status.setText(R.string.status_purchased)
        progressBar.setProgress(50, true)
    }

    private fun statusVerified() {
        status.setText(R.string.status_verified)
        progressBar.setProgress(75, true)
    }

    private fun statusAcknowledged() {
        status.setText(R.string.status_acknowledged)
        progressBar.setProgress(100, true)
        scheduleDismiss()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                status = fragment.requireView().findViewById<TextView>(R.id.status)!!
                progressBar = fragment.requireView().findViewById<ProgressBar>(R.id.progressBar)!!
            }
            Lifecycle.Event.ON_DESTROY -> {
                // Stops a pending 200 ms timer, so dismissEvent is not posted after the view is
                // destroyed.
                disposable.dispose()
            }
            else -> Unit
        }
    }
}
