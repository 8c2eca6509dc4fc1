/*
 * Copies the group's name and description into two text views when bound. Nothing is observed, so
 * later changes to the group appear only on the next bind.
 */
package promo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelBinder
import groupinfo.GroupInfoWallWidgetVM

/**
 * The card at the top of a group's wall: the group's name and description.
 */
class PromoWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), ViewModelBinder<GroupInfoWallWidgetVM> {

    override var vm: GroupInfoWallWidgetVM? = null

    /**
     * Created once with the widget and reused on every bind.
     */
    private val name = TextView(context)
    private val description = TextView(context)

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(name)
        addView(description)
    }

    override fun bind(owner: LifecycleOwner, viewModel: GroupInfoWallWidgetVM) {
        vm = viewModel
        name.text = viewModel.group.name
        description.text = viewModel.group.description
        // A null or empty description hides its view, leaving only the name. A later bind with
        // text shows it again.
        description.visibility = if (viewModel.group.description.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Only drops the reference; the texts stay on screen until the next bind.
     */
    override fun unsubscribe() {
        vm = null
    }
}
