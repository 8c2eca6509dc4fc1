/*
 * Collects attachments through the UploadRequestBuilder callbacks, and build then combines them
 * with the text, options, mentions, link and schedule into a CreatePostRequestDto. Images build up
 * in order, but the gif, video and live stream each keep only their last value. Image, video and
 * link strings pass through Uri parsing, while the gif and stream ids are passed on unchanged.
 * Nothing is cleared after build, so a second call reuses the same attachments.
 */
package uk.co.valroro.disciple.core.repository.posts

import java.time.ZonedDateTime

import android.net.Uri

import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.disciple.core.service.upload.UploadRequestBuilder

class PostRequestBuilder : UploadRequestBuilder {

  private var liveStreamId: String? = null
  private val images: MutableList<String> = mutableListOf()
  private var video: String? = null
  private var giphy: String? = null

  // Parses the value and uses its string form as the encoded URL
  private fun encodeUrl(url: String) = Uri.parse(url).toString()

  override fun addGiphyGif(giphy: String) {
    this.giphy = giphy
  }

  override fun addImage(id: String) {
    images.add(id)
  }

  override fun addLiveStream(liveStreamId: String) {
    this.liveStreamId = liveStreamId
  }

  override fun addVideo(id: String) {
    video = id
  }

  fun build(
    content: String,
    postRequestOptionsDto: PostRequestOptionsDto,
    mentions: MutableList<Long>,
    externalLinkUrl: String?,
    scheduledAt: ZonedDateTime?
  ): CreatePostRequestDto {
    val builder = CreatePostRequestDto(content, postRequestOptionsDto, mentions)

    giphy?.let { builder.addGiphyGif(it) }
    // This runs even when no stream was added, in which case the DTO gets null.
    builder.addLiveStream(liveStreamId)

    images.forEach { url ->
      builder.addImage(encodeUrl(url))
    }

    video?.let { url -> builder.addVideo(encodeUrl(url)) }
    externalLinkUrl?.let { url ->
      builder.externalLinkUrl = encodeUrl(url)
    }

    builder.scheduledAt(scheduledAt)

    return builder
  }
}
