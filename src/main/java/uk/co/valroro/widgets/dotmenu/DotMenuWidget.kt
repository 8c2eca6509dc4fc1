/*
 * Drives a three-dot menu control from a view model's MenuState: bind replaces any earlier view
 * model and observes its menuState, and each state selects one of three displays. A disabled state
 * dims the icon and hides the spinner. A loading state shows the spinner in place of the icon.
 * Otherwise the icon is shown and, when there are items, they go to CardStyler.showMenu with a
 * callback that passes the chosen item to the view model. Clicking the widget itself calls the
 * view model's onClick.
 */
package uk.co.valroro.widgets.dotmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelBinder
import app.styling.appComponent
import app.styling.withAlphaFloat
import uk.co.valroro.cvgnation.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import view.findFragmentActivityFor
import view.setImageTint
import menu.CardStyler
import menu.CommentMenu
import menu.CommentMenuItem
import menu.MenuState

class DotMenuWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<CommentMenu> {

    override var vm: CommentMenu? = null

    private val observer = Observer<MenuState> {
        setDotMenu(it)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_three_dots, this, true)
        setOnClickListener {
            onMenuClicked(it)
        }
    }

    private fun onMenuClicked(view: View) {
        vm?.onClick()
    }

    private fun setDotMenu(dotMenuViewState: MenuState?) {
        dotMenuViewState?.let { threeDotsViewState ->
            val colorRole = context.appComponent().colorFor("post_detail")
            // The post_detail colour is used at full alpha when enabled and at 0.3 when disabled,
            // and becomes the icon tint.
            val isEnabledColor = colorRole.withAlphaFloat(
                if (threeDotsViewState.isEnabled) 1.0f else 0.3f
            )
            findViewById<DAppCompatImageView>(R.id.post_dropdown_icon)!!.apply {
                setImageTint(isEnabledColor)
                isEnabled = threeDotsViewState.isEnabled
            }

            // Disabled takes priority over loading: when isEnabled is false the spinner stays
            // hidden even if isLoading is true.
            if (!threeDotsViewState.isEnabled) {
                findViewById<ProgressBar>(R.id.post_progress_bar)!!.visibility = View.GONE
                findViewById<DAppCompatImageView>(R.id.post_dropdown_icon)!!.visibility = View.VISIBLE
            } else if (threeDotsViewState.isLoading) {
                showProgress()
            } else {
                showMenuItems(
                    threeDotsViewState.isMenuOpen,
                    threeDotsViewState.menuItems
                )
            }
        }
    }

    fun showMenuItems(menuOpen: Boolean?, items: List<CommentMenuItem>) {
        findViewById<ProgressBar>(R.id.post_progress_bar)!!.visibility = View.GONE
        findViewById<DAppCompatImageView>(R.id.post_dropdown_icon)!!.visibility = View.VISIBLE
        // An empty list still leaves the icon showing; no menu is set up.
        if (items.isEmpty()) {
            return
        }

        val cardStyler = CardStyler()

        cardStyler.showMenu(this, items) { menuItem ->
            val location = IntArray(2)
            findViewById<DAppCompatImageView>(R.id.post_dropdown_icon)!!
                .getLocationOnScreen(location)

            // If no fragment activity is found for this view, the selection is dropped.
            findFragmentActivityFor()?.let {
                vm?.onMenuItemClicked(it, menuOpen, menuItem, location)
            }
        }
    }

    fun showProgress() {
        findViewById<ProgressBar>(R.id.post_progress_bar)!!.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the icon's space in the layout while the spinner shows.
        findViewById<DAppCompatImageView>(R.id.post_dropdown_icon)!!.visibility =
            View.INVISIBLE
    }

    override fun bind(owner: LifecycleOwner, vm: CommentMenu) {
        unsubscribe()
        this.vm = vm
        vm.menuState.observe(owner, observer)
    }

    override fun unsubscribe() {
        vm?.menuState?.removeObserver(observer)
        vm = null
    }
}
