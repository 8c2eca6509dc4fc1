/*
 * Converts a SubscriptionPlanDto into a SubscriptionPlan and returns null when name is null or
 * blank. Only name, title and the icon's original URL reach the plan.
 */
package uk.co.valroro.feature.paywall.data

import app.billing.SubscriptionPlan

class SubscriptionPlanMapper2 {

    fun mapToPlan(dto: SubscriptionPlanDto): SubscriptionPlan? {
        return dto.name
            ?.takeIf { it.isNotBlank() }
            ?.let {
                // subscription ids grouped by package name; the plan does not carry them
                dto.androidSubscriptions.orEmpty().filterNotNull().fold(mutableMapOf<String, MutableSet<String>>()) { map, existing ->
                    val (packageName, subscriptionId) = existing
                    // Entries with a null or blank package name or subscription id are skipped.
                    // For example, package "p" with ids "a", "a" and "b" yields p mapped to {a,
                    // b}, since the set drops the repeated id.
                    if (packageName != null && !packageName.isBlank() && subscriptionId != null && !subscriptionId.isBlank()) {
                        map.getOrPut(packageName) { mutableSetOf(subscriptionId) }.add(subscriptionId)
                    }
                    map
                }
                SubscriptionPlan(
                    name = it,
                    title = dto.title,
                    iconUrl = dto.iconUrl?.original
                )
            }
    }
}
