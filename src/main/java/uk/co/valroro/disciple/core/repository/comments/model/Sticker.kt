/*
 * Sticker id with nullable png and webp images; webp defaults to null.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

class Sticker(val id: String, val png: ImageFromApi?, val webp: ImageFromApi? = null)
