/*
 * Gathers uploaded media ids through the UploadRequestBuilder callbacks, then build copies them
 * into a CreateCommentRequest and hands it to CommentsConverter for the DTO. The add calls must
 * come before build.
 */
package uk.co.valroro.disciple.core.repository.comments.model

import uk.co.valroro.disciple.core.repository.comments.converters.CommentsConverter
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.upload.UploadRequestBuilder

class CommentRequestBuilder : UploadRequestBuilder {
    private val images: MutableList<String> = mutableListOf()
    /**
     * Holds a single id, so a later addVideo replaces the earlier one, while addImage keeps every
     * id.
     */
    private var video: String? = null
    private var giphy: String? = null
    private var liveStreamId: String? = null

    override fun addImage(id: String) {
        images.add(id)
    }

    override fun addVideo(id: String) {
        video = id
    }

    override fun addGiphyGif(giphy: String) {
        this.giphy = giphy
    }

    override fun addLiveStream(liveStreamId: String) {
        this.liveStreamId = liveStreamId
    }

    /**
     * Appends to the given request rather than copying it: with images a and b, request.images
     * gains a and b after any entries it already has, and a second build on the same request
     * appends them again.
     */
    fun build(createCommentRequest: CreateCommentRequest): CreateCommentRequestDto {
        images.forEach {
            createCommentRequest.images += it
        }
        video?.let {
            createCommentRequest.videos += it
        }

        return CommentsConverter.convertCreateCommentRequestDto(createCommentRequest)
    }
}
