/*
 * NavController wrappers that log an IllegalArgumentException from navigate through Timber instead
 * of throwing it, so a bad destination or URI does not crash the caller.
 */
package app.navigation

import android.net.Uri
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import timber.log.Timber

fun NavController.navigateSafely(
    @IdRes resId: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null,
    navigatorExtras: Navigator.Extras? = null
) {
    // Other exception types still propagate.
    try {
        navigate(resId, args, navOptions, navigatorExtras)
    } catch (e: IllegalArgumentException) {
        Timber.e(e, "NavigationExtensions")
    }
}

fun NavController.navigateToUriSafely(uri: Uri) {
    try {
        navigate(uri)
    } catch (e: IllegalArgumentException) {
        Timber.e(e, "NavigationExtensions")
    }
}
