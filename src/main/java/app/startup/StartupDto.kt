package app.startup

import java.time.OffsetDateTime
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields from the JSON keys in the annotations; any key missing from the payload
 * keeps its null default, so every list may be null.
 */
data class StartupDto(
    @SerializedName("on_hold_android_subscription_purchases")
    private val onHoldAndroidSubscriptionPurchases: List<Any>? = null,
    @SerializedName("owned_products")
    private val ownedProducts: List<Any>? = null,
    @SerializedName("owned_subscriptions")
    val ownedSubscriptions: List<OwnedSubscription>? = null,
    @SerializedName("owned_web_subscriptions")
    private val ownedWebSubscriptions: List<OwnedWebSubscription>? = null
){

    /**
     * Returns the first owned web subscription whose plan name matches the specified name
     */
    fun findOwnedWebSubscription(planName: String): OwnedWebSubscription?{
        (ownedWebSubscriptions ?: emptyList()).filterNotNull().forEach {
            // A null webSubscription or a null name makes the left side null, which never equals
            // the non-null planName, so such entries are skipped.
            if(it.webSubscription?.name == planName){
                // Because forEach is inline, this return leaves findOwnedWebSubscription itself,
                // so later entries are not checked.
                return it
            }
        }
        // Reached when the list is null, empty or has no matching name.
        return null
    }

    /**
     * Only subscriptionName is readable outside; the dates stay as unparsed strings.
     */
    data class OwnedSubscription(
        @SerializedName("expires_at")
        private val expiresAt: String? = null,
        @SerializedName("started_at")
        private val startedAt: String? = null,
        @SerializedName("subscription_name")
        val subscriptionName: String? = null
    )

    /**
     * cancelledAt, endedAt and trialEnd are typed Any, so they accept whatever JSON value appears.
     */
    data class OwnedWebSubscription(
        @SerializedName("cancelled_at")
        private val cancelledAt: Any? = null,
        @SerializedName("current_period_end")
        private val currentPeriodEnd: String? = null,
        @SerializedName("ended_at")
        private val endedAt: Any? = null,
        @SerializedName("id")
        private val id: Int? = null,
        @SerializedName("trial_end")
        private val trialEnd: Any? = null,
        @SerializedName("web_subscription")
        val webSubscription: WebSubscription? = null,
        @SerializedName("web_subscription_id")
        private val webSubscriptionId: Int? = null
    ){
        /**
         * All three conditions must hold, so an entry with a future currentPeriodEnd but a null
         * cancelledAt reports false.
         */
        val isActive: Boolean
        get() = currentPeriodEnd != null && cancelledAt != null && isDateInFuture(currentPeriodEnd)

        fun isDateInFuture(dateString: String): Boolean {
            val currentDate = OffsetDateTime.now()
            // The string must carry an offset in ISO form; otherwise parse throws, and the
            // exception reaches any caller of isActive.
            val parsedDate = OffsetDateTime.parse(dateString)
            // isAfter is strict, so an end equal to the current instant counts as not in the
            // future.
            return parsedDate.isAfter(currentDate)
        }

        data class WebSubscription(
            @SerializedName("currency")
            private val currency: String? = null,
            @SerializedName("description")
            private val description: String? = null,
            @SerializedName("id")
            private val id: Int? = null,
            @SerializedName("interval_count")
            private val intervalCount: Int? = null,
            @SerializedName("interval_period")
            private val intervalPeriod: String? = null,
            @SerializedName("name")
            val name: String? = null,
            @SerializedName("position")
            private val position: Int? = null,
            @SerializedName("price_in_cents")
            private val priceInCents: Int? = null,
            @SerializedName("trial_period_days")
            private val trialPeriodDays: Int? = null
        )
    }
}
