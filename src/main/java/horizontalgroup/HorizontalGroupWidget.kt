/*
 * bind observes the view model's entry LiveData under the owner's lifecycle and redraws the cell
 * on each change. unsubscribe detaches that observer and forgets the view model. A click is
 * forwarded to whichever view model is bound at that moment, so a click on an unbound cell does
 * nothing.
 */
package horizontalgroup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.image.ImageLoader
import app.lifecycle.ViewModelBinder
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry

/**
 * One cell of the horizontal group strip: the group's picture and name, or the search footer.
 */
class HorizontalGroupWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ViewModelBinder<HorizontalGroupWidgetVM> {

    override var vm: HorizontalGroupWidgetVM? = null

    private val image: ImageView
    private val name: TextView
    /**
     * One observer instance is kept for the widget's whole lifetime, so that removeObserver can
     * find and remove exactly what bind added.
     */
    private val observer = Observer<GroupListEntry> { show(it) }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_horizontal_group, this, true)
        orientation = VERTICAL
        image = findViewById(R.id.horizontal_group_image)!!
        name = findViewById(R.id.horizontal_group_name)!!
        setOnClickListener { vm?.onClick() }
    }

    private fun show(entry: GroupListEntry?) {
        when (entry) {
            is GroupListEntry.GroupItem -> {
                name.text = entry.group.name
                ImageLoader.loadApiImage(entry.group.image, image, ImageLoader.AvatarPlaceholder.WALL)
            }
            is GroupListEntry.GroupFooter -> {
                name.setText(R.string.horizontal_group_search)
                image.setImageResource(R.drawable.ic_search_toolbar)
            }
            // A null entry changes nothing: the cell keeps whatever it showed last.
            null -> Unit
        }
    }

    override fun bind(owner: LifecycleOwner, viewModel: HorizontalGroupWidgetVM) {
        // Drops the previous view model's observer first, so a recycled cell never redraws for an
        // entry it no longer shows.
        unsubscribe()
        vm = viewModel
        viewModel.entry.observe(owner, observer)
    }

    override fun unsubscribe() {
        vm?.entry?.removeObserver(observer)
        vm = null
    }
}
