package app.theme

import android.content.ContextWrapper
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Sets the contrast of the nav and status bar appropriately.
 * */
object WindowColorSetter : (View, Int) -> Unit {
    fun setWindowColor(view: View, @ColorInt color: Int) {
        findFragmentActivity(view)?.window?.run {
            // The status bar color acts as a marker. When it already equals color, both bars are
            // left unchanged, even if the navigation bar was changed somewhere else.
            if (statusBarColor != color) {
                applyNavigationBarColor(this, color)
                applyStatusBarColor(this, color)
            }
        }
    }

    /**
     * Find the [FragmentActivity] for the given [View].
     * */
    private fun findFragmentActivity(view: View): FragmentActivity? {
        var context = view.context
        // The loop unwraps ContextWrapper layers until it reaches a FragmentActivity. It ends at
        // the first context that is not a wrapper.
        while (context is ContextWrapper) {
            if (context is FragmentActivity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Apply the [color] to the navigation bar.
     * */
    private fun applyNavigationBarColor(window: Window, @ColorInt color: Int) = with(window) {
        WindowInsetsControllerCompat(this, decorView).setAppearanceLightNavigationBars(
            Color.luminance(color) >= 0.5f
        )
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        navigationBarColor = color
        // setNavigationBarDividerColor exists only on API 28 and later, so it is called only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setNavigationBarDividerColor(color)
        }
    }

    /**
     * Apply the [color] to the status bar.
     * */
    private fun applyStatusBarColor(window: Window, @ColorInt color: Int) = with(window) {
        WindowInsetsControllerCompat(this, decorView).setAppearanceLightStatusBars(
            Color.luminance(color) >= 0.5f
        )
        statusBarColor = color
    }

    override fun invoke(view: View, color: Int) {
        setWindowColor(view, color)
    }
}
