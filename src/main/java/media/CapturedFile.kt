package media

import android.net.Uri
import java.io.File

/**
 * Holds a file/Uri tuple for capturing media.
 * Properties:
 *   - `file` for access to the filesystem
 *   - `fileUri` for system level access to the file
 */
data class CapturedFile(
    val file: File,
    val fileUri: Uri
)
