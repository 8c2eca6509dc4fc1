package media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import androidx.documentfile.provider.DocumentFile

/**
 * A content Uri is opened as a document through the resolver. Any other scheme is treated as a
 * file path, and a Uri without a path gives null.
 */
fun Uri.toDocumentFile(context: Context): DocumentFile? {
    val result: DocumentFile? = if (scheme == ContentResolver.SCHEME_CONTENT) {
        DocumentFile.fromSingleUri(context, this)
    } else {
        path?.let { DocumentFile.fromFile(File(it)) }
    }
    return result
}
