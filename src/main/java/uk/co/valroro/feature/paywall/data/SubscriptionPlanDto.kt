/*
 * Gson model of one subscription plan, keyed by the SerializedName values. Every field is nullable
 * with a null default, so a missing key leaves its field null and callers such as
 * SubscriptionPlanMapper2 must check each value.
 */
package uk.co.valroro.feature.paywall.data

import com.google.gson.annotations.SerializedName

data class SubscriptionPlanDto(
    @SerializedName("android_subscriptions")
    val androidSubscriptions: List<AndroidSubscription?>? = null,
    @SerializedName("cta")
    val cta: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("icon_url")
    val iconUrl: IconUrl? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("title")
    val title: String? = null
) {

    data class IconUrl(
        @SerializedName("original")
        val original: String? = null
    )

    data class AndroidSubscription(
        @SerializedName("package_name")
        val packageName: String? = null,
        @SerializedName("subscription_id")
        val subscriptionId: String? = null
    )
}
