/*
 * Converts an event button DTO into an EventButton entity, defaulting missing text to empty
 * strings and secret to false, with required plans chosen from the paywall.
 */
package uk.co.valroro.disciple.core.repository.events

import app.billing.Paywall
import uk.co.valroro.disciple.core.repository.events.model.entity.EventButton
import uk.co.valroro.disciple.core.service.events.dto.EventButtonDto
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper

class EventButtonMapper(
    private val getRequiredSubscription: SubscriptionPlanMapper
) {

  fun map(dto: EventButtonDto, paywall: Paywall): EventButton? {
    // A button without an id maps to null, and is then dropped by the caller's mapNotNull.
    val id = dto.id ?: return null

    return EventButton(
        id = id.toString(),
        title = dto.title ?: "",
        url = dto.url ?: "",
        secret = dto.secret ?: false,
        requiredPlans = getRequiredSubscription.filterAvailablePlans(paywall, dto)
    )
  }
}
