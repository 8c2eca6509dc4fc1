package uk.co.valroro.disciple.core.repository.account

import android.net.Uri

import uk.co.valroro.disciple.core.service.account.dto.CreateAvatarRequestDto
import uk.co.valroro.disciple.core.service.upload.UploadRequestBuilder

class AvatarRequestBuilder : UploadRequestBuilder {

    /**
     * Empty until addImage is called; build then sends an encoded empty string.
     */
    private var image = ""

    // The upload's name, as the comment and post builders take it (the backend finds the uploaded file by it)
    private fun encodeUrl(string: String) = Uri.encode(string)

    /**
     * Only images are kept; a later call replaces the earlier id.
     */
    override fun addImage(id: String) {
        this.image = id
    }

    /**
     * Video, GIF and live-stream ids are ignored for avatars.
     */
    override fun addVideo(id: String) {
    }

    override fun addGiphyGif(giphy: String) {
    }

    override fun addLiveStream(id: String) {
    }

    /**
     * The image id is URL-encoded once, at build time.
     */
    fun build() = CreateAvatarRequestDto(encodeUrl(image))
}
