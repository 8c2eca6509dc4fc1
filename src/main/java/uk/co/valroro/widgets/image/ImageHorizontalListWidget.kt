/*
 * Shows a post's media in a ViewPager with left and right arrows and a circle page indicator, fed
 * by a view model's items LiveData. Views are inflated, looked up and wired in onFinishInflate,
 * which runs after XML inflation; until then the lateinit views are unset. bind stores the view
 * model, gives the adapter the lifecycle owner and observes the items. Each MediaItemsState
 * updates the adapter, notifies it only when updateItems reports a change, sets indicator
 * visibility and recomputes which arrows show. Page taps go back to the view model through
 * onItemClick.
 */
package uk.co.valroro.widgets.image

import android.app.Application
import android.content.Context
import android.database.DataSetObserver
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.imageview.ItemClickListener
import app.lifecycle.ViewModelBinder
import app.drawables.DrawableFactory
import app.postmedia.MediaItemsState
import app.postmedia.PostMediaPagerAdapter
import app.postmedia.PostMediaViewModel
import app.drawables.ShapeBuilder
import app.styling.withAlpha
import app.theme.ColorRole
import me.relex.circleindicator.CircleIndicator
import dimens.dpToPx
import uk.co.valroro.cvgnation.R
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class ImageHorizontalListWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ViewModelBinder<PostMediaViewModel>,
    ItemClickListener {

    override var vm: PostMediaViewModel? = null

    private lateinit var imageHorizontalList: ViewPager

    private lateinit var contentImageContainerLeftArrow: View

    private lateinit var contentImageContainerRightArrow: View

    private lateinit var dotsIndicator: CircleIndicator

    /**
     * One adapter is created with the widget and kept across rebinds.
     */
    private val pagerAdapter = PostMediaPagerAdapter(context)

    private val observer = Observer<MediaItemsState> {
        onMediaListChanged(it)
    }

    private fun onMediaListChanged(mediaItemsState: MediaItemsState?) {
        mediaItemsState?.let {
            setMediaList(it)
        }
    }

    private fun onLeftArrowClicked(view: View) {
        val current = imageHorizontalList.currentItem
        // Clamped at 0, so a tap on the first page stays on it.
        val previous = max(0, current - 1)
        imageHorizontalList.currentItem = previous
    }

    private fun onRightArrowClicked(view: View) {
        val lastIndex = pagerAdapter.count - 1
        // With 3 items lastIndex is 2, so a tap on page 2 stays on page 2.
        val next: Int = min(lastIndex, imageHorizontalList.currentItem + 1)
        imageHorizontalList.currentItem = next
    }

    private fun setMediaList(mediaState: MediaItemsState) {
        val changed = pagerAdapter.updateItems(mediaState.items)

        // The data-set observer added in setupDotsIndicator sets this visibility again from the
        // page count whenever the adapter is notified.
        dotsIndicator.isVisible = mediaState.showIndicator

        if (changed) {
            pagerAdapter.notifyDataSetChanged()
        }
        // Called even when nothing changed, because the count it uses comes from the view model
        // and not from the adapter.
        updateArrowVisibility()
    }

    private fun bindViews() {
        inflate(context, R.layout.widget_image_horizontal_list, this)
        contentImageContainerLeftArrow =
            findViewById(R.id.content_image_container_left_arrow)!!

        contentImageContainerRightArrow =
            findViewById(R.id.content_image_container_right_arrow)!!

        dotsIndicator =
            findViewById(R.id.dots_indicator)!!

        imageHorizontalList = findViewById(R.id.image_horizontal_list)!!
    }

    private fun setupDotsIndicator() {
        val indicator: CircleIndicator = findViewById(R.id.dots_indicator)!!
        indicator.setViewPager(imageHorizontalList)

        // The second observer hides the indicator after any notify when there are fewer than two
        // pages: 1 item hides it, 2 items show it.
        pagerAdapter.registerDataSetObserver(indicator.dataSetObserver)
        pagerAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                val pager = imageHorizontalList
                indicator.isVisible =
                    (pager.adapter?.count ?: 0) > 1
            }
        })
        indicator.tintIndicator(
            ColorRole.POST_TINT.colorInt(context),
            ColorRole.POST_TEXT.colorInt(context)
        )
    }

    private fun setupPager() {
        pagerAdapter.setListener(this)
        imageHorizontalList.adapter = pagerAdapter
        imageHorizontalList.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Rechecked on every scroll callback, so the arrows follow the page while it
                // moves.
                updateArrowVisibility()
            }

            override fun onPageSelected(position: Int) = Unit

            override fun onPageScrollStateChanged(state: Int) = Unit
        })
    }

    private fun setupArrows() {
        // The same drawable instance is set as the background of both arrows.
        val arrowDrawable = LayeredBackgroundFactory(context.applicationContext as Application)
            .create()
        contentImageContainerLeftArrow.background = arrowDrawable
        contentImageContainerRightArrow.background = arrowDrawable
        contentImageContainerLeftArrow.setOnClickListener { onLeftArrowClicked(it) }
        contentImageContainerRightArrow.setOnClickListener { onRightArrowClicked(it) }
    }

    private fun updateArrowVisibility() {
        contentImageContainerLeftArrow.isVisible = imageHorizontalList.currentItem > 0
        // With no view model lastIndex is 0, so the right arrow hides. With 4 items on page 1, the
        // left arrow shows (1 > 0) and the right arrow shows (1 < 3).
        val lastIndex = vm?.let { it.getMediaCount() - 1 } ?: 0
        contentImageContainerRightArrow.isVisible = imageHorizontalList.currentItem < lastIndex
    }

    override fun bind(owner: LifecycleOwner, vm: PostMediaViewModel) {
        // Unsubscribing first stops the old view model's LiveData from still updating this widget
        // after a rebind.
        unsubscribe()
        this.vm = vm
        pagerAdapter.setLifecycleOwner(owner)
        vm.getItems().observe(owner, observer)
    }

    /**
     * Notifies the adapter without new state, which also runs the indicator's registered
     * observers.
     */
    fun refresh() {
        pagerAdapter.notifyDataSetChanged()
    }

    override fun onItemClick(position: Int) {
        vm?.onMediaSelected(position)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // bindViews must run first because the later steps read the lateinit views; the adapter is
        // attached to the pager before the indicator is given that pager.
        bindViews()
        setupArrows()
        setupPager()
        setupDotsIndicator()
    }

    override fun unsubscribe() {
        vm?.getItems()?.removeObserver(observer)
        vm = null
    }

    class LayeredBackgroundFactory(
        private val application: Application
    ) : DrawableFactory {
        override fun create(): Drawable {
            // 2 dp is rounded up to whole pixels, so a dpToPx result of 5.25 gives an offset of 6.
            val offset = ceil(application.dpToPx(2).toDouble()).toInt()
            // Colour int 0 with alpha 0.1 gives the faint layer.
            val background = ShapeBuilder().oval()
                .solidColor(0.withAlpha(0.1f))
                .build()

            val contentItem =
                ShapeBuilder()
                    .oval()
                    .solidColor(ColorRole.POST_BACKGROUND.colorInt(application))
                    .build()

            // Translucent layer shifted by the offset behind the background-coloured layer
            val layers =
                LayerDrawable(arrayOf(background, contentItem))
            // Layer 0 is inset only on the left and top, so it reaches offset px further right and
            // down than layer 1, which is inset on all sides; the translucent oval shows past
            // layer 1's bottom-right edge.
            layers.setLayerInset(0, offset, offset, 0, 0)
            layers.setLayerInset(1, offset, offset, offset, offset)
            return layers
        }
    }
}
