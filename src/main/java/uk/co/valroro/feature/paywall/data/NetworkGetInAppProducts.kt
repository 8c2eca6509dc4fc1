/*
 * Looks up which in-app products belong to a named product and returns them with billing details.
 * A backend call returns product ids with consumable flags. Those ids then go to the billing
 * client as one SKU-details query. Each SKU it returns is merged with its flag into an
 * InAppProduct. One billing client is made per invoke call and is closed when the chain is
 * disposed, succeeds or fails.
 */
package uk.co.valroro.feature.paywall.data

import app.billing.BillingClientWrapper
import app.billing.InAppProduct
import app.billing.ProductQuery
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path
import com.google.gson.annotations.SerializedName
import timber.log.Timber

class NetworkGetInAppProducts(
    private val retrofit: Retrofit,
    private val billingClientFactory: BillingClientWrapper.Factory
) : ProductQuery {

    override fun invoke(productName: String): Single<List<InAppProduct>> {

        // The client is made before subscription, so the close callbacks at the end of the chain
        // are what release it.
        val client = billingClientFactory.create()
        return retrofit.create(Api::class.java).getAndroidProducts(productName)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { Timber.d("Loading product $productName") }
            .doOnError(::println)
            .flatMap { dto ->
                val productIdsConsumabilityMapping = dto.consumableMap()
                when {
                    // With no ids, an empty list is returned and the billing client is never
                    // queried.
                    productIdsConsumabilityMapping.isEmpty() -> {
                        Timber.d("Received empty list of productIds for $productName")
                        Single.just(listOf<InAppProduct>())
                    }
                    else -> {
                        // The "inapp" type limits the query to one-time purchases, so subscription
                        // SKUs are not looked up.
                        val params = SkuDetailsParams.newBuilder()
                            .setSkusList(productIdsConsumabilityMapping.keys.toList())
                            .setType("inapp")
                            .build()

                        client
                            .querySkuDetails(params)
                            .map { products ->
                                products.map {
                                    // The consumable flag is looked up by SKU; a SKU the billing
                                    // client returns that is missing from the backend map counts
                                    // as not consumable.
                                    InAppProduct(
                                        it.sku,
                                        it.title,
                                        it.description,
                                        it.price,
                                        productIdsConsumabilityMapping[it.sku] ?: false
                                    )
                                }
                            }
                    }
                }

            }.doOnDispose(client::close)
            .doOnSuccess { _ -> client.close() }
            .doOnError { client.close() }
    }

    interface Api {

        /**
         * The product_name placeholder is filled with the name passed to invoke.
         */
        @GET("/api/v1/purser/products/{product_name}/android_products")
        fun getAndroidProducts(@Path("product_name") productName: String): Single<AndroidProductsDto>

        data class AndroidProductsDto(
            @SerializedName("android_products") val androidProducts: List<Item>? = null,
            @SerializedName("name") val name: String? = null
        ) {
            // Product ids mapped to whether they are consumable; items without an id are skipped.
            fun consumableMap(): Map<String, Boolean> =
                androidProducts.orEmpty()
                    .asSequence()
                    .map {
                        it.productId to (it.consumable ?: false)
                    }.filter {
                        it.first != null
                    }.associate {
                        // If an id repeats, associate keeps the last pair. For example, items
                        // (a,true), (null,true), (b,null), (a,false) give {a=false, b=false}.
                        it.first!! to it.second
                    }

            // Both fields are nullable, so a missing JSON key is read as null instead of failing
            // the parse.
            data class Item(
                @SerializedName("product_id") val productId: String? = null,
                @SerializedName("consumable") val consumable: Boolean? = null
            )
        }
    }
}
