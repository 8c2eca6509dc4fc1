/*
 * Describes one media upload whose bytes are loaded on demand. Files made by create copy a content
 * Uri into memory on the first baos() call. GIF and livestream entries carry only an id and yield
 * null bytes. The loaded stream is cached until freeBaos() releases it, and the next baos() call
 * reads it again.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

import android.content.Context
import android.net.Uri
import java.io.InputStream
import uk.co.valroro.disciple.core.kernel.io.ByteArrayInOutStream

// True when the list holds any file that is not a GIF.
fun List<UploadMediaFile>.hasLazyMedia(): Boolean = any { ex -> ex.type != UploadMediaFileType.GIF }

data class UploadMediaFile(val type: UploadMediaFileType,
                           val fileName: String?,
                           val baosLazyInit: () -> ByteArrayInOutStream?,
                           val giphyId: String?,
                           val livestreamId: String?) {
    companion object {
        private const val BUFFER_SIZE = 8192

        /**
         * Copies in 8192-byte chunks until read returns -1, writing only the bytes read each time,
         * so a final 100-byte chunk adds 100 bytes. The source is not closed here.
         */
        internal fun toByteArrayOutputStream(source: InputStream): ByteArrayInOutStream {
            val result = ByteArrayInOutStream()
            val buffer = ByteArray(BUFFER_SIZE)
            var bytesRead: Int
            while (true) {
                bytesRead = source.read(buffer)
                if (bytesRead == -1) break
                result.write(buffer, 0, bytesRead)
            }
            return result
        }

        fun create(type: UploadMediaFileType, fileName: String, uri: Uri, context: Context): UploadMediaFile {
            return UploadMediaFile(type, fileName, {
                // The stream is opened and closed on every call to the lambda; a null stream from
                // the resolver gives null bytes.
                context.contentResolver.openInputStream(uri).use {
                    if (it != null)
                        toByteArrayOutputStream(it)
                    else
                        null
                }
            }, null, null)
        }

        fun createGif(giphyId: String): UploadMediaFile {
            return UploadMediaFile(UploadMediaFileType.GIF, null, { null }, giphyId, null)
        }

        fun createLiveStream(streamId: String): UploadMediaFile {
            return UploadMediaFile(UploadMediaFileType.LIVESTREAM, null, { null }, null, streamId)
        }

    }

    private var _baos: ByteArrayInOutStream?=null

    fun baos(): ByteArrayInOutStream? {
        // A null result is not cached, so a failed read is tried again on the next call.
        if (_baos==null) _baos = baosLazyInit()
        return _baos
    }

    fun freeBaos() {
        _baos?.forceFree();
        _baos = null
    }
}
