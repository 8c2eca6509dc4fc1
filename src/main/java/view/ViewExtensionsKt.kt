/*
 * Extension helpers for views, contexts, fragments and lists: visibility and dimming, finding the
 * hosting activity, showing and hiding the soft keyboard, inflating children, tinting, and loading
 * more as a list nears its end. View keyboard helpers go through the context's input method
 * manager.
 */
package view

import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.VectorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import input.managerFor
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.view.DiscipleRecyclerView

fun View.setDimmed(state: Boolean) {
    alpha = if (state) 0.4f else 1.0f
}

/**
 * Walks down baseContext through wrappers, e.g. a theme wrapper around an activity yields that
 * activity; returns null once it reaches a context that is not a wrapper without meeting a
 * FragmentActivity.
 */
fun Context.findFragmentActivity(): FragmentActivity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is FragmentActivity) {
            return context
        }

        context = context.baseContext
    }

    return null
}

fun View.findFragmentActivityFor(): FragmentActivity? = context.findFragmentActivity()

fun View.inputMethodFor(): InputMethodManager {
    return context.managerFor()
}

fun View.setGone(gone: Boolean = true) { visibility = if (gone) View.GONE else View.VISIBLE }

fun View.hideKeyboard() {
    inputMethodFor().hideSoftInputFromWindow(windowToken, 0)
}

fun Fragment.hideFragmentKeyboard() {
    val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    if (inputMethodManager?.isActive == true) {
        val currentFocus = activity?.currentFocus
        if (currentFocus != null)
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
    }
}

fun ViewGroup.inflateChild(id: Int): View {
    return layoutInflaterFor().inflate(id, this, false)
}

fun View.setInvisible(invisible: Boolean = true) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun View.layoutInflaterFor(): LayoutInflater {
    return LayoutInflater.from(context)
}

fun RecyclerView.addLoadMoreListener(onLoadMore: () -> Unit) {
    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val recyclerView =
                findViewById<DiscipleRecyclerView>(ResourceIds.recyclerView)!!
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val visibleItemCount = layoutManager.childCount
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount
                // Fires on every scroll callback while the last laid-out row reaches the end, e.g.
                // first visible 15 plus 5 children against 20 items, so callers must ignore
                // repeats; an empty list gives -1 plus 0 against 0 and does not fire.
                if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                    onLoadMore.invoke()
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
    })
}

internal fun DAppCompatImageView.setImageTint(tintColor: Int) {
    // Vector drawables get an explicit SRC_IN filter; other drawables use the single-argument
    // overload's default mode.
    if (drawable is VectorDrawable) {
        setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
    } else {
        setColorFilter(tintColor)
    }
}

fun View.setBackgroundTint(color: Int) {
    val tintList = arrayOf(
        intArrayOf(-android.R.attr.state_active),
        intArrayOf(android.R.attr.state_active)
    )
    val colors = intArrayOf(
        color,
        color,
    )

    val colorStateList = ColorStateList(tintList, colors)

    backgroundTintList = colorStateList
}

/**
 * Unlike setGone, false here keeps the view's space by using INVISIBLE.
 */
fun View.setVisibleIf(visible: Boolean = true) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.showKeyboard() {
    // The forced-show flag is passed only below API 33; from 33 on the flags are 0.
    val flags = if (Build.VERSION.SDK_INT >= 33) 0 else InputMethodManager.SHOW_FORCED
    inputMethodFor().showSoftInput(this, flags)
}
