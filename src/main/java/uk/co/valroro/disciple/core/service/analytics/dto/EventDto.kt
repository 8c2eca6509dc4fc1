/*
 * Holds one analytics event: id, name, a Long at value and string-to-string attributes.
 */
package uk.co.valroro.disciple.core.service.analytics.dto

import java.util.HashMap

data class EventDto(var id: String, val attributes: HashMap<String, String>, val at: Long, var name: String)
