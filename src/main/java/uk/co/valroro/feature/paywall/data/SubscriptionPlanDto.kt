package uk.co.valroro.feature.paywall.data

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a default, so missing keys in the response deserialize to null
 * instead of failing.
 */
data class SubscriptionPlanDto(
    @c_2("android_subscriptions")
    val androidSubscriptions: List<AndroidSubscription?>? = null,
    @c_2("cta")
    val cta: String? = null,
    @c_2("description")
    val description: String? = null,
    @c_2("icon_url")
    val iconUrl: IconUrl? = null,
    @c_2("name")
    val name: String? = null,
    @c_2("title")
    val title: String? = null
) {

    data class IconUrl(
        @c_2("original")
        val original: String? = null
    )

    /**
     * Both fields may be absent or blank; the mapper drops entries lacking either one.
     */
    data class AndroidSubscription(
        @c_2("package_name")
        val packageName: String? = null,
        @c_2("subscription_id")
        val subscriptionId: String? = null
    )
}
