/*
 * Wraps a file in a FileProvider content URI whose authority is the package name plus .provider.
 */
package media

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

fun File.toUri(context: Context): Uri {
    return FileProvider.getUriForFile(
        context,
        "${context.applicationContext.packageName}.provider",
        this
    )
}
