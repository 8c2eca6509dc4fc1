/*
 * Describes one media upload: a required type plus an optional file name, in-memory bytes or
 * giphyId.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import uk.co.valroro.disciple.core.kernel.io.ByteArrayInOutStream

data class UploadMediaFileDto(
        val type: UploadMediaFileTypeDto,
        val fileName: String? = null,
        val baos: ByteArrayInOutStream? = null,
        val giphyId: String? = null
)
