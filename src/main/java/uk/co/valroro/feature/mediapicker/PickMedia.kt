/*
 * Lets a screen pick one or several media files, as DocumentFile objects, after a permission
 * request, using an activity-result contract that takes a "multiple" flag and returns URIs.
 * Registration runs either when called directly or on the owner's ON_CREATE event. It stores the
 * application context, resolves dependencies and creates the launcher. Each pick asks for
 * permissions, passes the result to the handler, sets the shared pending callback and then
 * launches. Because context and launcher are lateinit, registration must come before any pick.
 */
package uk.co.valroro.feature.mediapicker

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dagger.hilt.EntryPoints
import media.toDocumentFile
import uk.co.valroro.lib.permission.PermissionRequest
import uk.co.valroro.lib.permission.PermissionRequestHandler

class PickMedia(
        private val contract: ActivityResultContract<Boolean, List<Uri>>,
        private val permissionRequest: PermissionRequest,
        private val permissionRequestHandler: PermissionRequestHandler
) : LifecycleEventObserver {

    /**
     * Public and reassignable before registration; by default it looks up the Hilt entry point
     * from the given context.
     */
    var dependenciesFactory: (context: Context) -> CaptureMedia.Dependencies = {
        EntryPoints.get(it, CaptureMedia.Dependencies::class.java)
    }

    private lateinit var dependencies: CaptureMedia.Dependencies
    private lateinit var context: Context
    private lateinit var launcher: ActivityResultLauncher<Boolean>

    /**
     * Only the most recent pick's callback is kept; while it is null, launcher results are
     * dropped.
     */
    private var resultCallback: ((result: List<Uri>) -> Unit)? = null

    /**
     * registerForActivityResult must run before the fragment is started, which is why
     * onStateChanged calls this on ON_CREATE.
     */
    fun registerForFragment(source: Fragment) {
        // The application context is kept rather than the fragment's, so later URI conversions do
        // not hold on to the fragment.
        context = source.requireContext().applicationContext
        dependencies = dependenciesFactory(context)
        launcher = source.registerForActivityResult(contract) { data ->
            resultCallback?.invoke(data)
        }
    }

    fun registerForActivity(source: ComponentActivity) {
        context = source.applicationContext
        dependencies = dependenciesFactory(context)
        launcher = source.registerForActivityResult(contract) { data ->
            resultCallback?.invoke(data)
        }
    }

    fun pickSingle(onResult: (DocumentFile) -> Unit) {
        permissionRequest.requestPermissions { result ->
            permissionRequestHandler.handleResult(result) {
                // Only the first picked file is delivered
                launchAfterPermission({ files ->
                    files.firstOrNull()?.let { onResult(it) }
                }, multiple = false)
            }
        }
    }

    fun pickMultiple(onResult: (List<DocumentFile>) -> Unit) {
        permissionRequest.requestPermissions { result ->
            permissionRequestHandler.handleResult(result) {
                launchAfterPermission(onResult, multiple = true)
            }
        }
    }

    private fun launchAfterPermission(
            onResult: (List<DocumentFile>) -> Unit,
            multiple: Boolean
    ) {
        resultCallback = { uris ->
            val imageFiles = uris.mapNotNull { it.toDocumentFile(context) }
            onResult(imageFiles)
        }

        // Calling this before registration fails, because launcher is still uninitialised.
        launcher.launch(multiple)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_CREATE triggers registration. An owner that is neither a Fragment nor a
        // ComponentActivity leaves everything uninitialised.
        if (event == Lifecycle.Event.ON_CREATE) {
            if (source is Fragment) {
                registerForFragment(source)
            } else if (source is ComponentActivity) {
                registerForActivity(source)
            }
        }
    }
}
