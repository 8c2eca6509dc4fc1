/*
 * Loads one in-app product into a view state and launches purchases of it, exposing both through
 * LiveData that the UI observes. loadProduct runs the product query, keeps only the first product,
 * and posts Loading, Ok or Failure. purchase starts a billing flow and posts each purchased item,
 * or the failure, as a Result. Load subscriptions collect in one composite, while the purchase
 * keeps its own slot, so a new purchase replaces the previous one and onCleared disposes both.
 */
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
import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.ViewModel
import io.reactivex.MaybeSource
import androidx.lifecycle.MutableLiveData

class BuyInAppProductViewModel(
    private val getInAppProducts: ProductQuery,
    private val purchaseInAppItem: PurchaseLauncher,
) : ViewModel() {

    sealed interface ViewState {
        object Loading : ViewState

        data class Failure(
            val throwable: Throwable,
        ) : ViewState

        data class Ok(
            val inAppProduct: InAppProduct,
        ) : ViewState
    }

    private val disposables = CompositeDisposable()
    /**
     * Starts as an already-disposed handle, so purchase and onCleared can dispose it even before
     * any purchase has run.
     */
    private var purchaseDisposable: Disposable = Disposables.disposed()

    private val mutableState = MutableLiveData<ViewState>()
    val state: LiveData<ViewState> = mutableState

    private val mutablePurchaseResult = MutableLiveData<Result<PurchasedItem<InAppProduct>>>()
    val purchaseResult: LiveData<Result<PurchasedItem<InAppProduct>>> =
        mutablePurchaseResult

    override fun onCleared() {
        disposables.dispose()
        // Disposed on its own because it is reassigned on each purchase and is never added to the
        // composite.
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
        // Cancels any earlier purchase subscription, so only the latest purchase can post results.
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
                    callback.clear()
                },
                { callback.clear() },
                {
                    // Runs once for each emitted item, so a flow that emits several purchases
                    // posts a success for each.
                    callback.get()?.postValue(Result.success(it))
                },
            )
    }

    private companion object {
        /**
         * Maps the query's list to its first product; fromCallable treats a null return as empty,
         * so an empty list completes without a value.
         */
        private val FirstProductSelector: (List<InAppProduct>) -> MaybeSource<out InAppProduct> =
            { response ->
                Maybe.fromCallable<InAppProduct> { response.firstOrNull() }
            }

        private fun WeakReference<MutableLiveData<Result<PurchasedItem<InAppProduct>>>>.clearReference() {
            this.clear()
        }
    }
}
