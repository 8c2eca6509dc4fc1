/*
 * Fragment extension that builds a PermissionRequestHandler and observes the fragment's lifecycle
 * with it.
 */
package permission

import androidx.fragment.app.Fragment
import uk.co.valroro.lib.permission.PermissionRequestHandler

inline fun Fragment.registerPermissionHandler(noinline onPermissionGranted: (() -> Unit)? = null) : PermissionRequestHandler {
    // The optional callback, possibly null, is passed straight to the handler.
    val permissionHandler = PermissionRequestHandler(onPermissionGranted)
    lifecycle.addObserver(permissionHandler)
    return permissionHandler
}
