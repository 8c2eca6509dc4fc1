package uk.co.valroro.feature.paywall.data

import app.billing.BillingClientWrapper
import app.billing.InAppProduct
import app.billing.ProductQuery
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Single
import timber.log.Timber

class NetworkGetInAppProducts(
    private val retrofit: rh.u_2,
    private val billingClientFactory: BillingClientWrapper.Factory
) : ProductQuery {

    override fun invoke(productName: String): Single<List<InAppProduct>> {

        // One billing client is created per call, and each terminal path closes it (success, error
        // and disposal), so it must not be reused after the chain ends.
        val client = billingClientFactory.create()
        return retrofit.b(Api::class.java).getAndroidProducts(productName)
            .B(ff.a_2.c())
            .j { Timber.a.a("Loading product $productName") }
            .i(::println)
            .n { dto ->
                val productIdsConsumabilityMapping = dto.consumableMap()
                // Querying billing with no product ids would be pointless, so an empty mapping
                // short-circuits to an empty list.
                when {
                    productIdsConsumabilityMapping.isEmpty() -> {
                        Timber.a.a("Received empty list of productIds for $productName")
                        Single.t(listOf<InAppProduct>())
                    }
                    else -> {
                        // Only the keys are sent; consumability is not part of the query and is
                        // joined back by product id below.
                        val params = SkuDetailsParams.newBuilder()
                            .setSkusList(productIdsConsumabilityMapping.keys.toList())
                            .setType("inapp")
                            .build()

                        // Products the backend listed but billing did not return are simply absent
                        // from the result.
                        client
                            .querySkuDetails(params)
                            .u { products ->
                                products.map {
                                    // A product id missing from the mapping is treated as not
                                    // consumable.
                                    InAppProduct(
                                        it.sku,
                                        it.g(),
                                        it.a(),
                                        it.b(),
                                        productIdsConsumabilityMapping[it.sku] ?: false
                                    )
                                }
                            }
                    }
                }

            }.h(client::close)
            .k { _ -> client.close() }
            .i { client.close() }
    }

    interface Api {

        @uh.f_2("/api/v1/purser/products/{product_name}/android_products")
        fun getAndroidProducts(@uh.s_2("product_name") productName: String): Single<AndroidProductsDto>

        data class AndroidProductsDto(
            @kc.c_2("android_products") val androidProducts: List<Item>? = null,
            @kc.c_2("name") val name: String? = null
        ) {
            // Product ids mapped to whether they are consumable; items without an id are skipped.
            fun consumableMap(): Map<String, Boolean> =
                androidProducts.orEmpty()
                    .asSequence()
                    .map {
                        // A missing consumable flag counts as false.
                        it.productId to (it.consumable ?: false)
                    }.filter {
                        // Items without a product id are dropped before the pair is unwrapped,
                        // which is what makes the non-null assertion below hold.
                        it.first != null
                    }.associate {
                        it.first!! to it.second
                    }

            data class Item(
                @kc.c_2("product_id") val productId: String? = null,
                @kc.c_2("consumable") val consumable: Boolean? = null
            )
        }
    }
}
