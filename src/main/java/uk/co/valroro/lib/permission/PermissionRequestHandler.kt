package uk.co.valroro.lib.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialogs.showDialogFromFragment
import dialog.ConfirmDialogBuilder
import dialog.create
import permission.PermissionStrings
import uk.co.valroro.lib.dialog.ThemedDialog

/**
 * Interface between classes that request permissions and [PermissionRequest.PermissionResult].
 * Registered to a lifecycle
 * Call [PermissionRequestHandler.handleResult] to trigger the functionality based on the result
 * @param onGranted an optional callback for the positive button of the dialog shown on denial.
 * If not provided, then will open the settings app settings for the app.
 */
class PermissionRequestHandler(
    private val onGranted: (() -> Unit)? = null,
) : LifecycleEventObserver {

    // Context for accessing resources
    private var activity: Activity? = null

    // Creates the dialog from its configuration
    private var dialogFactory: (((() -> (ConfirmDialogBuilder) -> Unit)) -> ThemedDialog)? = null

    /**
     * Handle a result from the Permission Request
     * @param result PermissionResult
     * @param onGranted callback for when the permission request was okayed
     * If denied, shows a dialog informing the user and letting them either cancel or confirm,
     * which goes to the app settings unless a callback was given to this handler.
     *
     */
    fun handleResult(result: PermissionRequest.PermissionResult, onGranted: () -> Unit) {
        when (result) {
            is PermissionRequest.PermissionResult.Granted -> {
                // A Granted result with an empty map or any false value does nothing here; no
                // dialog is shown for it.
                if (result.allGranted()) {
                    onGranted.invoke()
                }
            }

            PermissionRequest.PermissionResult.DeniedResult -> {
                // Local copies let the null checks smart-cast, since both fields are mutable and
                // cleared on ON_DESTROY.
                val dialogFactory = dialogFactory
                val activity = activity
                // Before ON_CREATE or after ON_DESTROY a denial is silently ignored.
                if (dialogFactory != null && activity != null) {
                    dialogFactory.invoke { buildDialogConfigurer(activity) }.show()
                }
            }
        }
    }

    /**
     * Creates a lambda to configure the dialog. Configures the title, message and buttons that will
     * be displayed.
     * If the positive button is clicked, will call the handler's callback, or if there is none,
     * intent to open the App's settings in the System Settings
     */
    private fun buildDialogConfigurer(activity: Activity): (ConfirmDialogBuilder) -> Unit {
        return {
            it.title(activity.getString(PermissionStrings.rationaleTitle))
            it.message(activity.getString(PermissionStrings.rationaleMessage))

            it.onPositive {
                // The handler's constructor callback, not the onGranted argument of handleResult,
                // decides what the positive button does.
                if (onGranted == null) {
                    openAppSettings(activity)
                } else {
                    onGranted.invoke()
                }
            }
            it.positiveButton(activity.getString(android.R.string.ok))
            it.negativeButton(activity.getString(android.R.string.cancel))
        }
    }


    // Start an Intent in the activity to open the App Settings on the Setting app
    private fun openAppSettings(activity: Activity) {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // For example, a package name of "com.example" becomes the URI "package:com.example",
            // which the details settings screen uses to pick the app.
            val uri: Uri = Uri.fromParts("package", activity.packageName, null)
            data = uri
            activity.startActivity(this)
        }
    }

    /**
     * Handle lifecycle of this class.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            if (source is Fragment) {
                // requireActivity throws if the fragment is not attached when ON_CREATE arrives.
                activity = source.requireActivity()
                // For a fragment, the DialogFactory should display dialogs in the fragment destination.
                dialogFactory = { source.showDialogFromFragment { it()(ConfirmDialogBuilder(this)) } }
            }
            // A source that is neither a Fragment nor an Activity leaves both fields null, so
            // denials show no dialog.
            if (source is Activity) {
                activity = source
                // For an Activity, the DialogFactory should display Dialogs in the activity, ontop of a fragment.
                dialogFactory = { source.create(block = it()) }
            }
        }

        // Clearing both references releases the host so that it is not retained after destroy.
        if (event == Lifecycle.Event.ON_DESTROY) {
            activity = null
            dialogFactory = null
        }
    }

}
