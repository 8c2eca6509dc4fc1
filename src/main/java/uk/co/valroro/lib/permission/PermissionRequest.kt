package uk.co.valroro.lib.permission

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Class for requesting permissions. Handles requesting and checking permissions, calling a callback
 * on success and rationale support for second attempts to request permissions.
 * @param permissions to request access for.
 * @param activityResultLauncher function to launch requesting permissions. Takes a lambda and passes results with a name(from Manifest) and whether it was granted.
 */
class PermissionRequest(
    private val permissions: Array<String>,
    activityResultLauncher: (((Map<String, Boolean>) -> Unit)) -> ActivityResultLauncher<Array<String>>,
) : LifecycleEventObserver {

    // The activity hosting the request
    private lateinit var activity: Activity

    // Callback for the result of launching permissions result
    private var resultCallback: ((PermissionResult) -> Unit)? = null

    /**
     * The launcher is created during construction, so this object must be built before its host
     * reaches STARTED, as the Activity Result API requires registration that early.
     */
    private val launcher = activityResultLauncher { result ->
        val granted = result.isNotEmpty() && result.values.reduce { bool1, bool2 -> bool1 && bool2 }

        // When the request is denied but the system would still show a rationale for every
        // permission, no callback is invoked at all.
        if (granted) {
            // Granted callback
            resultCallback?.invoke(PermissionResult.Granted(result))
        } else if (!shouldShowAllRationale()) {
            // Denied callback
            resultCallback?.invoke(PermissionResult.DeniedResult)
        }
    }

    /**
     * Request the permission. Sets the [PermissionResult] callback and launches the permission
     * request call.
     * @param onResult callback for result of the permission request.
     */
    fun requestPermissions(onResult: ((PermissionResult) -> Unit)) {
        resultCallback = onResult
        launcher.launch(permissions)
    }

    /**
     * Reads activity, so ON_CREATE must have been delivered to this observer before any result
     * arrives, or the lateinit access throws. With an empty permission array, reduceRight throws.
     */
    private fun shouldShowAllRationale(): Boolean {
        return permissions
            .map { activity.shouldShowRequestPermissionRationale(it) }
            .reduceRight { bool1, bool2 -> bool1 && bool2 }
    }

    /**
     * Handle lifecycle of this class.
     * // TODO check context always exists on onCreate
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            if (source is Fragment) {
                activity = source.requireActivity()
            }
            if (source is Activity) {
                activity = source
            }
        }

        // Dropping the callback on destroy stops a late result from reaching a destroyed host.
        if (event == Lifecycle.Event.ON_DESTROY) {
            resultCallback = null
        }
    }

    sealed interface PermissionResult {
        object DeniedResult : PermissionResult
        data class Granted(
            val value: Map<String, Boolean>,
        ) : PermissionResult {
            /**
             * An empty map counts as not granted; reduce would throw on it otherwise.
             */
            fun allGranted() = value.isNotEmpty() && value.values.reduce { bool1, bool2 -> bool1 && bool2 }
        }
    }
}
