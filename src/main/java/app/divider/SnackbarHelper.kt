/*
 * Shows Snackbar messages on a view chosen once at construction. The activity constructor looks up
 * an error container and the view constructor takes the view directly. createSnackbar styles each
 * bar with a red background and white text and remembers the last one, so isSnackbarShown and
 * showDefaultError can avoid stacking bars. Methods that rely on the stored view do nothing when
 * it is null, while showHtmlMessage takes its own view.
 */
package app.divider

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import uk.co.valroro.cvgnation.R

class SnackbarHelper {
    private var view: View? = null
    private var snackbar: Snackbar? = null

    constructor(activity: Activity?) {
        // A null activity or a failed lookup leaves view null.
        view = activity?.findSnackbarContainer()
    }

    constructor(v: View?) {
        view = v
    }

    fun createSnackbar(textRes: Int, duration: Int): Snackbar? {
        val view = this.view ?: return null
        val text = view.context.getString(textRes)
        return createSnackbar(text, duration)
    }

    fun createSnackbar(text: CharSequence, duration: Int): Snackbar? {
        return view?.run {
            // This return exits createSnackbar from inside run.
            return Snackbar.make(this, text, duration).apply {
                this.view
                        .setBackgroundColor(Color.RED)
                val tv = (this.view
                        .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!)
                tv.setBackgroundColor(Color.RED)
                tv.setTextColor(Color.WHITE)

                // Only bars built here are tracked; showResource, showText and showHtmlMessage do
                // not update this field.
                snackbar = this
            }
        }
    }

    @SuppressLint("DiscouragedApi")
    private fun Activity.findSnackbarContainer(): View? {
        val containerId = resources.getIdentifier("error_snackbar", "id", packageName)
        if (containerId == -1) {
            return null
        }

        val container = findViewById<View?>(containerId)

        // Falls back to the activity's content root when the layout has no view with that id.
        return container ?: findViewById(android.R.id.content)
    }


    /**
     * Only IOException and its subclasses count as network errors.
     */
    fun isNetworkError(e: Throwable): Boolean = e is IOException

    fun isSnackbarShown(): Boolean = snackbar?.isShown ?: false

    fun showMessage(message: CharSequence?) {
        message?.let { createSnackbar(it, Snackbar.LENGTH_LONG)?.show() }
    }

    fun showError(throwable: Throwable) {
        view?.run {
            // Network errors get a fixed message; other errors show their own message, or a
            // generic one when it is null.
            if (isNetworkError(throwable)) {
                showMessage(this.context.getString(R.string.error_no_network))
            }
            else {
                showMessage(throwable.message ?: context.getString(R.string.something_wrong))
            }
        }
    }

    fun showDefaultError() {
        // Skips the call while a bar from this helper is still on screen, so repeated calls do not
        // stack.
        if (isSnackbarShown()) return
        val snackbar = createSnackbar(R.string.error_no_network, Snackbar.LENGTH_LONG)
        snackbar?.show()
    }

    fun showIndefiniteError() {
        // An indefinite bar stays until it is dismissed or replaced, and no on-screen check is
        // made first.
        val snackbar = createSnackbar(R.string.error_no_network,
                Snackbar.LENGTH_INDEFINITE)
        snackbar?.show()
    }

    fun showHtmlMessage(view: View, message: String, backgroundColor: Int, textColor: Int): Snackbar {
        val snackbar = Snackbar.make(view, HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT), Snackbar.LENGTH_LONG)
        snackbar.setBackgroundTint(backgroundColor)
        snackbar.setTextColor(textColor)
        snackbar.setActionTextColor(textColor)
        // The empty action still dismisses the bar when tapped, since Snackbar dismisses itself
        // after its action runs.
        snackbar.setAction(android.R.string.cancel) {
        }.show()
        return snackbar
    }

    /**
     * Uses Snackbar's default styling, not the red styling from createSnackbar.
     */
    fun showResource(resourceId: Int) {
        view?.run {
            showWithOkAction(
                    Snackbar.make(this, resourceId, Snackbar.LENGTH_LONG))
        }
    }

    fun showWithOkAction(snackbar: Snackbar) {
        snackbar.setAction(android.R.string.ok){
        }.show()
    }

    fun showText(message: String?) {
        view?.run {
            if (message != null) {
                showWithOkAction(
                        Snackbar.make(this, message, Snackbar.LENGTH_LONG))
            }
        }
    }
}
