/*
 * Verifies a purchase by sending a request body built from it to PurchasesApi on the io scheduler.
 * A failure with HTTP 400 goes to the error mapper with the response's error body, so it can
 * become a purchase-specific error. Any other failure is emitted unchanged. So is a 400 with no
 * response, no error body or no mapped result.
 */
package billing

import app.billing2.VerifyPurchase
import com.android.billingclient.api.Purchase
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import uk.co.valroro.feature.paywall.data.verify.PurchasesApi
import java.net.HttpURLConnection

class RemotePurchaseVerifier internal constructor(
    private val retrofit: Retrofit,
    private val requestBodyFactory: VerifyPurchaseRequest.RequestBodyMapper,
    private val verifyPurchaseErrorFactory: PurchaseErrorMapper
) :
    VerifyPurchase {
    override fun verify(purchase: Purchase, productType: String): Completable {
        return retrofit.create(PurchasesApi::class.java)
            .verify(requestBodyFactory.fromPurchase(purchase, productType))
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { exception ->

                val onErrorResumeNextException = if ((exception is HttpException)
                    && (exception.code() == HttpURLConnection.HTTP_BAD_REQUEST)
                ) {
                    // For example, a 400 reply with an error body goes to mapBillingError, while a
                    // 500 reply takes the else branch.
                    exception.toPurchaseError(purchase)
                } else {
                    exception
                }

                Completable.error(onErrorResumeNextException)
            }
    }

    /** Tries to map the error body of the given [HttpException] to a purchase error. */
    private fun HttpException.toPurchaseError(purchase: Purchase): Throwable {
        val originalException = this
        // Both a missing response and a null mapping fall back to this exception.
        return response()
            ?.mapHttpError(purchase, originalException) ?: originalException
    }

    private fun Response<*>.mapHttpError(purchase: Purchase, originalException: HttpException): Throwable? {
        val reader = errorBody()?.charStream()
        return if (reader != null) {
            verifyPurchaseErrorFactory.mapBillingError(purchase, reader, originalException)
        } else
            null
    }
}
