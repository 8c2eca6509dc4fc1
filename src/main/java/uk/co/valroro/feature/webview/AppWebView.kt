/*
 * Wraps a WebView layout with a progress bar, an error text and a parent for full-screen views,
 * and colours them by a three-way colour scheme. setUp inflates and binds the views. It runs from
 * onFinishInflate when the view is built from XML, or from create when it is built in code. Every
 * other method reaches the lateinit views, so it needs setUp to have run first. The scheme can
 * come from the XML colorScheme attribute in the constructor, before any view exists;
 * applyColorScheme later applies it to the views.
 */
package uk.co.valroro.feature.webview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.theme.ColorRole
import uk.co.valroro.cvgnation.R

class AppWebView : ConstraintLayout {

    /**
     * A view built in code gets no onFinishInflate call, so nothing is bound until setUp runs,
     * which create does.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // This only stores the scheme, because the views are not bound yet; setUp applies it once
        // inflation finishes.
        readAttributes(attrs)
    }

    enum class ColorScheme {
        /**
         * No background and black text
         */
        NONE,

        /**
         * Default wall background and text
         */
        WALL,

        /**
         * Default post background and text
         */
        POST
    }

    private var colorScheme: ColorScheme = ColorScheme.NONE

    lateinit var fullScreenParent: ViewGroup

    lateinit var webView: WebView

    lateinit var progressBarParent: ViewGroup

    lateinit var progressBar: ProgressBar

    lateinit var errorText: TextView

    /**
     * A null scheme means NONE. Colours are reapplied only when the scheme changes, so passing the
     * current scheme before setUp touches no views, while a different scheme needs the bound
     * views.
     */
    fun setColorScheme(colorScheme: ColorScheme?) {
        val newScheme = colorScheme ?: ColorScheme.NONE
        if (this.colorScheme != newScheme) {
            this.colorScheme = newScheme
            applyColorScheme()
        }
    }

    fun setLoading(loading: Boolean) {
        progressBarParent.visibility = if (loading) View.VISIBLE else View.GONE
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    /**
     * The view is added without removing earlier ones; clearFullScreen hides the parent and drops
     * all of its children.
     */
    fun showFullScreen(view: View) {
        fullScreenParent.visibility = View.VISIBLE
        fullScreenParent.addView(view)
    }

    fun clearFullScreen() {
        fullScreenParent.visibility = View.GONE
        fullScreenParent.removeAllViews()
    }

    @VisibleForTesting
    fun setUp() {
        bindViews()
        applyColorScheme()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setUp()
    }

    @VisibleForTesting
    fun bindViews() {
        inflate(context, R.layout.app_web_view_layout, this)
        fullScreenParent = findViewById<ViewGroup>(R.id.full_screen_parent)!!
        webView = findViewById<WebView>(R.id.webView)!!
        progressBarParent = findViewById<ViewGroup>(R.id.webview_progress)!!
        progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
        errorText = findViewById<TextView>(R.id.errorText)!!
    }

    @VisibleForTesting
    fun applyColorScheme() {
        // NONE gives no background and black text; WALL and POST take both colours from their own
        // ColorRole background and text pair.
        val (bgColor, fgColor) = when (colorScheme) {
            ColorScheme.WALL -> ColorRole.WALL_BACKGROUND.colorInt(context) to ColorRole.WALL_TEXT.colorInt(context)
            ColorScheme.POST -> ColorRole.POST_BACKGROUND.colorInt(context) to ColorRole.POST_TEXT.colorInt(context)
            else -> null to ContextCompat.getColor(context, android.R.color.black)
        }

        when {
            // A null background clears the drawable instead of painting a colour, so whatever lies
            // behind the web view and error text shows through.
            bgColor == null -> {
                errorText.background = null
                webView.background = null
            }
            else -> {
                errorText.setBackgroundColor(bgColor)
                webView.setBackgroundColor(bgColor)
            }
        }
        errorText.setTextColor(fgColor)
    }

    @VisibleForTesting
    fun readAttributes(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AppWebView, 0, 0)
        // The attribute is used as an index into the enum's declaration order, so 1 gives WALL and
        // 2 gives POST. The attribute's int values must follow the order NONE, WALL, POST.
        colorScheme = ColorScheme.values()[a.getInt(
            R.styleable.AppWebView_colorScheme,
            ColorScheme.NONE.ordinal
        )]
        a.recycle()
    }

    companion object {

        fun create(context: Context): AppWebView {
            return AppWebView(context).also(AppWebView::setUp)
        }
    }
}
