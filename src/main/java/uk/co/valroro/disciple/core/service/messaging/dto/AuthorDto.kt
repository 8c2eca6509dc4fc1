/*
 * Holds the author details attached to each chat message.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

data class AuthorDto(
    val id: Long,
    val displayName: String,
    val verified: Boolean,
    val avatarUrl: String
)
