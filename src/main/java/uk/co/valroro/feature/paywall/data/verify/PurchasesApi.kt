package uk.co.valroro.feature.paywall.data.verify

import io.reactivex.Completable
import billing.VerifyPurchaseRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The service contract for purchases on the API
 */
interface PurchasesApi {
    /**
     * Sends an Android purchase to the API for verification
     */
    @POST("/api/v1/purchases/android")
    fun verify(@Body request: VerifyPurchaseRequest): Completable
}
