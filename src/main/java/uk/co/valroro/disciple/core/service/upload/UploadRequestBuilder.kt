/*
 * Declares methods that add a GIF URL, image path, stream id or video path to a request.
 */
package uk.co.valroro.disciple.core.service.upload

interface UploadRequestBuilder {
    fun addGiphyGif(gifUrl: String)
    fun addImage(imagePath: String)
    fun addLiveStream(streamId: String)
    fun addVideo(videoPath: String)
}
