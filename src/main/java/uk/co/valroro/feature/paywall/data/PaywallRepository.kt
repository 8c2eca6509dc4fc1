/*
 * Builds a Paywall on each invoke by opening a new billing client, checking a subscription
 * capability, then fetching the paywall and startup responses in parallel. The paywall's plan ids
 * drive a subs product-details query, followed by a purchases query, and PaywallMapper combines
 * all four results. Any failure along the chain surfaces as the Single's error. The billing client
 * is closed when the stream succeeds, fails or is disposed.
 */
package uk.co.valroro.feature.paywall.data

import app.billing.BillingClientWrapper
import app.billing.BillingError
import app.billing.Paywall
import app.billing.PurchaseSupplier
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import app.startup.StartupDto
import uk.co.valroro.feature.paywall.data.startup.StartupApi

/**
 * Build paywall data using the `subs` details
 */
class PaywallRepository(
    private val retrofit: Retrofit,
    private val billingClientFactory: BillingClientWrapper.Factory,
    private val paywallMapper: PaywallMapper
) : PurchaseSupplier {

    override operator fun invoke(): Single<Paywall> {
        val billingClient = billingClientFactory.create()
        return billingClient.consumePurchase("subscriptions").flatMap { supported ->
            when (supported) {
                // An unsupported result becomes a BillingError, so no network request is made.
                true -> queryPaywall(billingClient)
                else -> Single.error(
                    BillingError("Billing feature subscriptions not supported")
                )
            }
        }.doOnDispose {
            billingClient.close()
        }.doOnSuccess { billingClient.close() }
            .doOnError { billingClient.close() }
    }

    private fun queryPaywall(billingClient: BillingClientWrapper): Single<Paywall> {
        val paywallApi = retrofit.create(
            PaywallApi::class.java
        )
        val startupApi = retrofit.create(
            StartupApi::class.java
        )

        // Each request subscribes on the io scheduler separately so the two run concurrently. zip
        // emits only after both succeed and fails if either fails.
        val paywallSingle: Single<PaywallDto> = paywallApi.getPaywall().subscribeOn(Schedulers.io());
        val startupSingle: Single<StartupDto> =
            startupApi.getStartup().subscribeOn(Schedulers.io());
        return Single.zip(paywallSingle, startupSingle,
            { t: PaywallDto, u: StartupDto -> t to u })
            .subscribeOn(Schedulers.io())
            .flatMap { (paywallDto, startupDto) ->
                val params = SkuDetailsParams.newBuilder()
                    .setType("subs")
                    .setSkusList(paywallDto.getPlanDetailNames())
                    .build()
                // The product query must finish first, and purchases are queried only after it.
                // All four values then reach the mapper together.
                billingClient.querySkuDetails(params).flatMap { skuDetailList ->
                    billingClient.queryPurchases("subs")
                        .map { purchases ->
                            paywallMapper.mapPaywallData(
                                paywallDto,
                                skuDetailList,
                                startupDto,
                                purchases
                            )
                        }
                }
            }
    }
}
