package media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import androidx.documentfile.provider.DocumentFile
import androidx.documentfile.provider.DocumentFile as a_2

/**
 * A content Uri is opened as a document through the resolver. Any other scheme is treated as a
 * file path, and a Uri without a path gives null.
 */
fun Uri.toDocumentFile(context: Context): a_2? {
    val result: a_2? = if (scheme == ContentResolver.SCHEME_CONTENT) {
        DocumentFile.fromSingleUri(context, this)
    } else {
        path?.let { DocumentFile.fromFile(File(it)) }
    }
    return result
}
