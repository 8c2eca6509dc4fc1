/*
 * Describes a link button on an event, with a secret flag and the plans it requires.
 */
package uk.co.valroro.disciple.core.repository.events.model.entity

import app.billing.SubscriptionPlan
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

data class EventButton(
    override val id: String,
    val title: String,
    val url: String,
    val secret: Boolean = false,
    val requiredPlans: List<SubscriptionPlan> = emptyList()
) :
    WithEntityId {

    /**
     * A button is premium whenever it lists any required plan.
     */
    val premium: Boolean
        get() = requiredPlans.isNotEmpty()
}
