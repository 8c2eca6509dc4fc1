/*
 * Renders one wall post card by inflating a fixed layout of child widgets and binding each to the
 * matching child view model of a WallWidgetVM. bind first drops any earlier view model and then
 * binds the children. After that it observes two LiveData streams. The component list sets which
 * children are visible. The post sets the plan ribbon, the scheduled-time label and the click
 * listeners. A plan ribbon takes the dot menu's place and is rotated into the corner once, after
 * its first layout. unsubscribe removes the observers by instance and clears the references, so
 * taps that arrive later do nothing.
 */
package wall

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.billing.SubscriptionPlan
import app.wall.formatScheduled
import java.time.ZonedDateTime
import paywall.loadIcon
import paywall.premiumLabel
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.widgets.author.AuthorWidget
import uk.co.valroro.widgets.button.ButtonWidget
import uk.co.valroro.widgets.dotmenu.DotMenuWidget
import uk.co.valroro.widgets.image.ImageHorizontalListWidget
import uk.co.valroro.widgets.link.LinkWidget
import uk.co.valroro.widgets.paragraph.ParagraphWidget
import uk.co.valroro.widgets.poll.PollWidget
import uk.co.valroro.widgets.processing.ProcessingImageWidget
import uk.co.valroro.widgets.social.SocialActionWidget
import app.lifecycle.ViewModelBinder

class WallWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : 
    FrameLayout(context, attrs, defStyleAttr), ViewModelBinder<WallWidgetVM> {

    /**
     * Kotlin runs initializers in declaration order, so the inflation must come before the
     * findViewById fields below or they would find nothing. attachToRoot is true, so the children
     * sit directly in this FrameLayout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_wall, this, true)
        this.id = R.id.wall_widget
        // Fills the parent's width and wraps the height of the visible children.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    override var vm: WallWidgetVM? = null
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * The observers are kept as fields so that unsubscribe can remove the same instances it
     * registered.
     */
    private val componentsObserver = Observer<List<WallComponent>> { 
        components -> onComponentsChanged(components)
    }

    private val postObserver = Observer<WallPost> { 
        post -> onPostChanged(post)
    }

    /**
     * If the layout lacks one of these ids, the !! throws during construction.
     */
    private val authorWidget: AuthorWidget = findViewById(R.id.wall_author_widget)!!
    private val paragraphWidget: ParagraphWidget = findViewById(R.id.wall_paragraph_widget)!!
    private val processingWidget: ProcessingImageWidget = findViewById(R.id.wall_processing_widget)!!
    private val linkWidget: LinkWidget = findViewById(R.id.wall_link_widget)!!
    private val pollWidget: PollWidget = findViewById(R.id.wall_poll_widget)!!
    private val buttonWidget: ButtonWidget = findViewById(R.id.wall_button_widget)!!
    private val imageListWidget: ImageHorizontalListWidget = findViewById(R.id.wall_image_list_widget)!!
    private val socialWidget: SocialActionWidget = findViewById(R.id.wall_social_widget)!!
    private val dotMenuWidget: DotMenuWidget = findViewById(R.id.wall_three_dots_menu)!!
    private val ribbonTop: View = findViewById(R.id.ribbon_top)!!
    private val ribbonImage: ImageView = findViewById(R.id.ribbon_image)!!
    private val ribbonText: TextView = findViewById(R.id.ribbon_text)!!
    private val ribbonBottom: View = findViewById(R.id.ribbon_bottom)!!
    private val scheduledAtText: TextView = findViewById(R.id.scheduled_at)!!
    private val noCommentsView: View = findViewById(R.id.no_comments_allowed)!!
    private val bottomDivider: View = findViewById(R.id.bottom_divider)!!

    /**
     * This must follow the ribbon fields, which are still unset when the first init block runs.
     */
    init {
        animateRibbonTop(ribbonTop)
        animateRibbonBottom(ribbonBottom)
    }

    /**
     * Only the first required plan is shown. For plans [A, B] the ribbon shows A, and an empty
     * list or null post gives null and hides the ribbon.
     */
    private fun onPostChanged(post: WallPost?) {
        val requiredPlans = post?.requiredPlans
        val plan = if (requiredPlans != null) {
            requiredPlans.firstOrNull()
        } else null
        setPlanRibbonPlanRestriction(plan)
        // The scheduled time drives both the label text and whether the card reacts to taps.
        setScheduledAt(post!!.scheduledAt)
        setClickListeners(post.scheduledAt)
    }

    /**
     * Asks for a refresh; the view model skips it while the post is loading.
     */
    private fun onWidgetClick(view: View) {
        vm?.refreshIfIdle()
    }

    /**
     * Both ribbon halves open the post's details through the controller's comments request.
     */
    private fun onRibbonTopClick(view: View) {
        vm?.onDetailsClicked()
    }

    private fun onRibbonBottomClick(view: View) {
        vm?.onDetailsClicked()
    }

    private fun onComponentsChanged(components: List<WallComponent>) {
        setComponentVisibility(components)
    }

    // Scheduled posts are not clickable
    private fun setClickListeners(scheduledAt: ZonedDateTime?) {
        // Listeners are set or cleared on every post update, so a post that stops being scheduled
        // becomes tappable again.
        if (scheduledAt == null) {
            setOnClickListener { view -> onWidgetClick(view) }
            ribbonTop.setOnClickListener { view -> onRibbonTopClick(view) }
            ribbonBottom.setOnClickListener { view -> onRibbonBottomClick(view) }
        } else {
            setOnClickListener(null)
            ribbonTop.setOnClickListener(null)
            ribbonBottom.setOnClickListener(null)
        }
    }

    /**
     * Each child shows only if its flag is in the list and is GONE otherwise, so an empty list
     * hides every child handled here. STICKER has no view here.
     */
    private fun setComponentVisibility(components: List<WallComponent>) {
        authorWidget.setVisibility(if (components.contains(WallComponent.AUTHOR)) View.VISIBLE else View.GONE)
        paragraphWidget.setVisibility(if (components.contains(WallComponent.PARAGRAPH)) View.VISIBLE else View.GONE)
        processingWidget.setVisibility(if (components.contains(WallComponent.PROCESSING)) View.VISIBLE else View.GONE)
        linkWidget.setVisibility(if (components.contains(WallComponent.LINKS)) View.VISIBLE else View.GONE)
        pollWidget.setVisibility(if (components.contains(WallComponent.POLL)) View.VISIBLE else View.GONE)
        buttonWidget.setVisibility(if (components.contains(WallComponent.BUTTON)) View.VISIBLE else View.GONE)
        imageListWidget.setVisibility(if (components.contains(WallComponent.IMAGE_LIST)) View.VISIBLE else View.GONE)
        socialWidget.setVisibility(if (components.contains(WallComponent.SOCIAL_ACTIONS)) View.VISIBLE else View.GONE)
        noCommentsView.setVisibility(if (components.contains(WallComponent.NO_COMMENT_ALLOWED)) View.VISIBLE else View.GONE)
        // The condition is written inverted, but it gives the same result as the lines above.
        // SCHEDULED affects only the label, not the click listeners.
        scheduledAtText.setVisibility(if (!components.contains(WallComponent.SCHEDULED)) View.GONE else View.VISIBLE)
    }

    /**
     * The icon and label load only when a plan exists. With null, the old contents stay but are
     * hidden.
     */
    private fun setPlanRibbonPlanRestriction(plan: SubscriptionPlan?) {
        setRibbonVisibility(plan != null)
        if (plan != null) {
            plan.loadIcon(ribbonImage)
            ribbonText.setText(plan.premiumLabel(getContext()))
        }
    }

    private fun setScheduledAt(scheduledAt: ZonedDateTime?) {
        // A null time sets null text and so empties the label.
        scheduledAtText.setText(
            if (scheduledAt != null) {
                getContext().formatScheduled(scheduledAt)
            } else null
        )
    }

    fun refreshImages() {
        imageListWidget.refresh()
    }

    fun setParagraphStyle() {
        paragraphWidget.setParagraphType(2)
    }

    /**
     * The old view model's observers are removed before the new one is stored. vm and the owner
     * are set before bindWidgets because it reads them. Observers are added last, so values the
     * LiveData already holds reach child widgets that are already bound, once the owner is active.
     */
    override fun bind(lifecycleOwner: LifecycleOwner, vm: WallWidgetVM) {
        unsubscribe()
        this.vm = vm
        this.lifecycleOwner = lifecycleOwner
        unsubscribeWidgets()
        bindWidgets()
        vm.getComponentsData().observe(lifecycleOwner, componentsObserver)
        vm.getPostLiveData().observe(lifecycleOwner, postObserver)
    }

    /**
     * Does nothing until bind has stored both an owner and a view model. Calling it again rebinds
     * every child to the same view model.
     */
    fun bindWidgets() {
        val owner = lifecycleOwner
        val viewModel = vm
        if (owner != null && viewModel != null) {
            authorWidget.bind(owner, viewModel.getAuthorVM())
            paragraphWidget.bind(owner, viewModel.getParagraphVM())
            processingWidget.bind(owner, viewModel.getProcessingVM())
            linkWidget.bind(owner, viewModel.getLinkVM())
            pollWidget.bind(owner, viewModel.getPollVM())
            buttonWidget.bind(owner, viewModel.getButtonVM())
            imageListWidget.bind(owner, viewModel.getImageListVM())
            socialWidget.bind(owner, viewModel.getSocialVM())
            dotMenuWidget.bind(owner, viewModel.getMenuVM())
        }
    }

    // The plan ribbon replaces the dot menu
    fun setRibbonVisibility(visible: Boolean) {
        // Exactly one of the dot menu and the ribbon pair is visible at any time.
        dotMenuWidget.setVisibility(if (visible) View.GONE else View.VISIBLE)
        ribbonTop.setVisibility(if (visible) View.VISIBLE else View.GONE)
        ribbonBottom.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Registered from init, so the listener fires on the ribbon's first layout change.
     */
    fun animateRibbonBottom(view: View) {
        view.addOnLayoutChangeListener(RibbonBottomLayoutListener(view))
    }

    fun animateRibbonTop(view: View) {
        view.addOnLayoutChangeListener(RibbonTopLayoutListener(view))
    }

    fun unsubscribeWidgets() {
        authorWidget.unsubscribe()
        paragraphWidget.unsubscribe()
        processingWidget.unsubscribe()
        linkWidget.unsubscribe()
        pollWidget.unsubscribe()
        buttonWidget.unsubscribe()
        imageListWidget.unsubscribe()
        socialWidget.unsubscribe()
        dotMenuWidget.unsubscribe()
    }

    /**
     * Removal works only with the instances registered in bind. Clearing vm makes the later vm?.
     * calls in the click handlers do nothing.
     */
    override fun unsubscribe() {
        vm?.getComponentsData()?.removeObserver(componentsObserver)
        vm?.getPostLiveData()?.removeObserver(postObserver)
        unsubscribeWidgets()
        vm = null
        lifecycleOwner = null
    }

    // Rotates the ribbon into the corner once it has been measured
    private class RibbonBottomLayoutListener(private val target: View) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Removing the listener first means the offsets apply once. If it stayed, every later
            // layout pass would shift the ribbon again.
            view.removeOnLayoutChangeListener(this)
            // Pivot values are in pixels, so the rotation turns about a point near the view's
            // top-left corner.
            target.setPivotX(1.0f)
            target.setPivotY(0.5f)
            // This uses integer division on the measured width. For a width of 320 it moves up
            // 320/4 − 320/32 = 80 − 10 = 70 pixels.
            target.setY(target.getY() - (target.getMeasuredWidth() / 4 - target.getMeasuredWidth() / 32))
            target.setRotation(45.0f)
        }
    }

    // Rotates the ribbon into the corner once it has been measured
    private class RibbonTopLayoutListener(private val target: View) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            view.removeOnLayoutChangeListener(this)
            target.setPivotX(1.0f)
            target.setPivotY(0.5f)
            // For a width of 320 it moves right 160 − 10 = 150 pixels.
            target.setX(target.getX() + (target.getMeasuredWidth() / 2 - target.getMeasuredWidth() / 32))
            // For a width of 320 it moves up 40 + 10 = 50 pixels.
            target.setY(target.getY() - (target.getMeasuredWidth() / 8 + target.getMeasuredWidth() / 32))
            target.setRotation(45.0f)
        }
    }
}
