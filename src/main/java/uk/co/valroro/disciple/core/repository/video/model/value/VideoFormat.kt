/*
 * Selects which of four playback paths a video URL takes.
 */
package uk.co.valroro.disciple.core.repository.video.model.value

/**
 * How a video's URL is to be played: an HLS stream, a remote or local MP4 file, or not known.
 */
enum class VideoFormat {
    RemoteHls,
    RemoteMp4,
    LocalMp4,
    Unknown
}
