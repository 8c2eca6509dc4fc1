/*
 * Pairs a sticker id with its url, and equality compares both fields.
 */
package uk.co.valroro.disciple.core.repository.comments

data class StickerData(val id: String, val url: String)
