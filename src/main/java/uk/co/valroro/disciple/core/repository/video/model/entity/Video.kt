/*
 * Defines a video entity as a Uri plus a format. A shared helper sorts a URL string into a
 * VideoFormat by regular expression, so each implementation classifies URLs the same way.
 */
package uk.co.valroro.disciple.core.repository.video.model.entity

import android.net.Uri
import java.util.regex.Pattern
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.repository.video.model.value.VideoFormat

interface Video : WithEntityId {

    val uri: Uri

    val videoFormat: VideoFormat

    companion object {

        fun getVideoFormat(url: String): VideoFormat {
            var video = VideoFormat.Unknown
            val remoteHlsPattern = "\\b(http|https)://.*\\.m3u8.*"
            val remoteMp4Pattern = "\\b(http|https)://.*\\.mp4.*"
            // matches() must consume the whole input, so this pattern requires the string to end
            // in ".mp4", while the remote patterns allow trailing text.
            val localMp4Pattern = ".+\\.mp4"
            val isRemoteHlsMatch = Pattern.compile(remoteHlsPattern).matcher(url).matches()
            val isRemoteMp4Match = Pattern.compile(remoteMp4Pattern).matcher(url).matches()
            val isLocalMp4Match = Pattern.compile(localMp4Pattern).matcher(url).matches()
            if (isRemoteHlsMatch) video = VideoFormat.RemoteHls
            else if (isRemoteMp4Match) video = VideoFormat.RemoteMp4
            else if (isLocalMp4Match) video = VideoFormat.LocalMp4
            return video
        }

    }

}
