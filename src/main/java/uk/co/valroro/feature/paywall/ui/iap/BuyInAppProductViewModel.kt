package uk.co.valroro.feature.paywall.ui.iap

import android.app.Activity
import androidx.lifecycle.LiveData
import app.billing.InAppProduct
import app.billing.ProductQuery
import app.billing.PurchaseLauncher
import app.billing.PurchasedItem
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference
import timber.log.Timber
import io.reactivex.disposables.CompositeDisposable as b_2
import androidx.lifecycle.ViewModel as j0_2
import io.reactivex.MaybeSource as n_2
import androidx.lifecycle.MutableLiveData as u_2

class BuyInAppProductViewModel(
    private val getInAppProducts: ProductQuery,
    private val purchaseInAppItem: PurchaseLauncher,
) : j0_2() {

    sealed interface ViewState {
        object Loading : ViewState

        data class Failure(
            val throwable: Throwable,
        ) : ViewState

        data class Ok(
            val inAppProduct: InAppProduct,
        ) : ViewState
    }

    private val disposables = b_2()
    /**
     * Starts as an already-disposed placeholder so the first purchase can dispose it
     * unconditionally.
     */
    private var purchaseDisposable: Disposable = Disposables.disposed()

    private val mutableState = u_2<ViewState>()
    val state: LiveData<ViewState> = mutableState

    private val mutablePurchaseResult = u_2<Result<PurchasedItem<InAppProduct>>>()
    val purchaseResult: LiveData<Result<PurchasedItem<InAppProduct>>> =
        mutablePurchaseResult

    /**
     * Cancels both the product loads and any pending purchase when the model is cleared.
     */
    override fun onCleared() {
        disposables.dispose()
        purchaseDisposable.dispose()
    }

    fun loadProduct(
        productName: String,
    ) {
        // Handlers in order: error, complete (no product), success
        getInAppProducts(productName)
            .flatMapMaybe(FirstProductSelector)
            .subscribeBy(
                {
                    Timber.d(it)
                    mutableState.postValue(ViewState.Failure(it))
                },
                { mutableState.postValue(ViewState.Loading) },
                { mutableState.postValue(ViewState.Ok(it)) },
            )
            .addTo(disposables)
    }

    fun purchase(
        activity: Activity,
        inAppProduct: InAppProduct,
    ) {
        // Only one purchase flow is tracked; starting another cancels the previous subscription
        // before replacing it.
        purchaseDisposable.dispose()

        // Held weakly so a pending purchase does not keep the LiveData alive
        val callback = WeakReference(mutablePurchaseResult)

        // Handlers in order: error, complete, next
        purchaseDisposable = purchaseInAppItem.purchase(activity, inAppProduct)
            .doOnDispose { callback.clearReference() }
            .subscribeBy(
                {
                    Timber.e(it, "Failed to purchase item $inAppProduct")
                    callback.get()?.postValue(Result.failure(it))
                    // After an error no further result can be delivered, so the reference is
                    // dropped.
                    callback.clear()
                },
                { callback.clear() },
                {
                    // Success does not clear the reference, so several emitted items can each post
                    // a result until completion.
                    callback.get()?.postValue(Result.success(it))
                },
            )
    }

    private companion object {
        /**
         * Takes the first product of the response; an empty list yields no value, so the load
         * completes empty.
         */
        private val FirstProductSelector: (List<InAppProduct>) -> n_2<out InAppProduct> =
            { response ->
                Maybe.fromCallable<InAppProduct> { response.firstOrNull() }
            }

        private fun WeakReference<u_2<Result<PurchasedItem<InAppProduct>>>>.clearReference() {
            this.clear()
        }
    }
}
