/*
 * Activity and fragment extensions that build a PermissionRequest, supply a lambda registering a
 * multiple-permission contract, and add it as a lifecycle observer.
 */
package permission

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import uk.co.valroro.lib.permission.PermissionRequest

inline fun ComponentActivity.registerActivityRequest(vararg permissions: String) =

    PermissionRequest(arrayOf(*permissions)) { resultCallback ->

        registerForActivityResult(ActivityResultRegistries.getInstance().createRegistry()) {
            // Forwards the contract's map of permission to granted flag unchanged.
            resultCallback(it)
        }
    }.also {
        lifecycle.addObserver(it)
    }

/**
 * Same flow as the activity version, using the fragment's registration and lifecycle.
 */
inline fun Fragment.registerFragmentRequest(vararg permissions: String) =

    PermissionRequest(arrayOf(*permissions)) { resultCallback ->

        registerForActivityResult(ActivityResultRegistries.getInstance().createRegistry()) {
            resultCallback(it)
        }
    }.also {
      lifecycle.addObserver(it)
    }
