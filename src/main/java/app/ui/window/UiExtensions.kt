/*
 * Gathers standalone helpers for navigation lookup, app version code, LiveData wrapping and system
 * bar colors. Each helper reads the receiver's current state. The navigation helpers look for the
 * nav host first as the primary navigation fragment and then by R.id.nav_host_fragment. The color
 * setters choose light or dark bar icons from the color's luminance before applying it.
 */
package app.ui.window

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.graphics.Color
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.P
import android.os.Build.VERSION_CODES.TIRAMISU
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.core.view.WindowInsetsControllerCompat
import timber.log.Timber
import uk.co.valroro.cvgnation.R

fun FragmentActivity.findNavControllerInFragments(): NavController? =
  supportFragmentManager.fragments.firstNotNullOfOrNull { it?.findNavController() }

/**
 * findNavController throws IllegalStateException for a fragment without a NavController, which
 * also ends the scan in findNavControllerInFragments early; that exception is caught here and
 * becomes null.
 */
fun FragmentActivity.findNavController2(): NavController? =
  try {
    (supportFragmentManager.primaryNavigationFragment as? androidx.navigation.fragment.NavHostFragment)?.navController ?: supportFragmentManager
      .findFragmentById(R.id.nav_host_fragment)
      ?.findNavController()
      ?: findNavControllerInFragments()
  } catch (e: IllegalStateException) {
    Timber.e(e, "findNavController()")
    null
  }

@Suppress("DEPRECATION")
val Context.versionCode: Long
  get() = try {
    // The PackageInfoFlags overload exists from Android 13. Older releases take int flags, hence
    // the deprecation suppression.
    if (SDK_INT >= TIRAMISU) {
      packageManager.getPackageInfo(
        packageName,
        PackageManager.PackageInfoFlags.of(0),
      )
    } else {
      packageManager.getPackageInfo(
        packageName,
        0,
      )
    }.longVersionCode
  } catch (e: NameNotFoundException) {
    throw RuntimeException("Could not get package name: $e")
  }

val FragmentActivity.hostBackStackCount: Int
  get() {
    // Counts only the nav host's child back stack, and gives 0 when no host fragment is found.
    with(supportFragmentManager.primaryNavigationFragment ?: supportFragmentManager.findFragmentById(R.id.nav_host_fragment)) {
      if (this != null) {
        return childFragmentManager.backStackEntryCount
      }
    }
    return 0
  }

fun <T> T.toMutableLiveData(): MutableLiveData<T> {
  return MutableLiveData(this)
}

fun Activity.setNavigationBarColor2(
  @ColorInt color: Int,
) {
  // A luminance of 0.5 or more, such as white at 1.0, asks for dark icons on a light bar. Black at
  // 0.0 keeps light icons.
  val isLightNavBar = Color.luminance(color) >= 0.5
  WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = isLightNavBar
  window.navigationBarColor = color
  if (SDK_INT >= P) window.navigationBarDividerColor = color
}

fun Activity.setStatusBarColor(
  @ColorInt color: Int,
) {
  val isLightStatusBar = Color.luminance(color) >= 0.5
  WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = isLightStatusBar
  window?.statusBarColor = color
}
