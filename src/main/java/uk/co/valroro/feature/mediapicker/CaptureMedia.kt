/*
 * Runs a permission-gated capture of the given media type into a newly created file, then hands
 * the file and its URI to the caller's callback once the capture activity reports that it saved.
 * It must be added as a lifecycle observer of a Fragment so that ON_CREATE registers the result
 * launcher and resolves the dependencies. requestCapture relies on that having happened, because
 * the launcher, source and dependencies are lateinit. The callback is held in a field between the
 * launch and the result.
 */
package uk.co.valroro.feature.mediapicker

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dagger.hilt.EntryPoints
import media.CapturedFile
import media.MediaFileFactory
import uk.co.valroro.cvgnation.R
import media.toUri
import uk.co.valroro.lib.permission.PermissionRequest
import uk.co.valroro.lib.permission.PermissionRequestHandler

class CaptureMedia(
    private val contract: ActivityResultContract<Uri, Boolean>,
    private val type: MediaFileFactory.MediaType,
    private val permissionRequest: PermissionRequest,
    private val permissionRequestHandler: PermissionRequestHandler
) : LifecycleEventObserver {
    private lateinit var source: Fragment
    private lateinit var launcher: ActivityResultLauncher<Uri>
    private lateinit var dependencies: Dependencies
    private var pendingCallback: (() -> Unit)? = null
    /**
     * This is public and mutable, so it can be replaced before ON_CREATE to supply dependencies
     * without the Hilt entry point lookup.
     */
    var dependenciesFactory: (Context) -> Dependencies =
        { EntryPoints.get(it, Dependencies::class.java) }

    private fun launchCapture(onResult: (CapturedFile) -> Unit) {
        val file = dependencies.fileProvider.createFile(type)

        if (file == null) {
            Toast.makeText(
                source.requireContext(),
                R.string.capture_error,
                Toast.LENGTH_LONG
            )
                .show()
        } else {

            val uri = file.toUri(source.requireContext())
            // The callback is stored rather than passed to the launcher, because the result
            // contract only reports success as a Boolean.
            pendingCallback = { onResult(CapturedFile(file, uri)) }
            launcher.launch(uri)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (source !is Fragment) {
            return
        }

        when (event) {
            Lifecycle.Event.ON_CREATE -> register(source)
            else -> Unit
        }
    }

    private fun register(source: Fragment) {
        this.source = source
        val context = source.requireContext().applicationContext

        dependencies = dependenciesFactory.invoke(context)
        // Registration happens at ON_CREATE because AndroidX requires result launchers to be
        // registered before the fragment is started.
        launcher = source.registerForActivityResult(contract) { wasSaved ->
            if (wasSaved) {
                pendingCallback?.invoke()
            }
        }
    }

    fun requestCapture(onResult: (CapturedFile) -> Unit) {
        permissionRequest.requestPermissions {
            permissionRequestHandler.handleResult(it) {
                launchCapture(onResult)
            }
        }
    }

    interface Dependencies {
        val fileProvider: MediaFileFactory
    }
}
