/*
 * Activity model handed to callers, keyed by a non-null id through WithEntityId; seen defaults to
 * false and the other fields may be null.
 */
package uk.co.valroro.disciple.core.repository.activities

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

data class NotificationActivity(
        override val id: String,
        val seen: Boolean = false,
        val text: String? = null,
        val happenedAt: DateTime? = null,
        val action: String? = null,
        val actionV2: String? = null,
        val imageUrl: String? = null
) : WithEntityId
