/*
 * Builds timestamped image or video file paths in a MediaCapture folder under the app's external
 * pictures directory, creating that folder if needed.
 */
package media

import android.app.Application
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaFileFactory(private val context: Application) {
    enum class MediaType {
        IMAGE, VIDEO
    }

    fun createFile(type: MediaType): File? {
        return when (type) {
            MediaType.IMAGE -> createFileNamed("${File.separator}IMG_%s.jpg")
            MediaType.VIDEO -> createFileNamed("${File.separator}VID_%s.mp4")
        }
    }

    /**
     * name is a format pattern: its %s receives a yyyyMMdd_HHmmss stamp, and it must start with a
     * separator, as createFile's patterns do. Only the folder is created, not the file, so two
     * calls in the same second with one pattern yield the same path.
     */
    fun createFileNamed(name: String): File? {
        val subDir = "MediaCapture"

        val root = File(
            this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            subDir
        )

        if (!root.exists()) {
            if (!root.mkdirs()) {
                return null
            }
        }

        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        return File(root.path + String.format(name, timeStamp))
    }
}
