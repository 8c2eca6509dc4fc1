/*
 * One legal document: a required integer version plus an optional URL.
 */
package uk.co.valroro.disciple.core.service.config.dto

import java.io.Serializable

data class LegalItemDto(val version: Int, val url: String? = null) : Serializable
