/*
 * Shows one poll answer as a view that switches between a selection button (child 0) and a result
 * bar with a percentage (child 1). bind subscribes to the item model's state LiveData. updatePoll
 * then sends each update to showSelection or showResults, chosen by the showResults flag. Each
 * switch also swaps the click listeners, so only the visible child forwards clicks to the model's
 * vote, retryVote or showPaywall. bind calls unsubscribe first, so a reused view never observes
 * two models at once.
 */
package poll

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.drawables.ShapeBuilder
import app.theme.ColorRole
import dimens.Dimens
import uk.co.valroro.cvgnation.R
import app.lifecycle.ViewModelBinder

class PollItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewSwitcher(context, attrs), ViewModelBinder<PollItemWidgetVM> {

    private var viewModel: PollItemWidgetVM? = null
    /**
     * One shared instance, so unsubscribe removes exactly the observer that bind registered.
     */
    private val voteObserver = Observer<PollItemViewData> { updatePoll(it) }

    private val barChart: View
    private val pollButton: TextView
    private val pollResult: TextView
    private val resultFrame: ViewGroup
    private val percentText: TextView

    init {
        // With this as the root, the layout's views become the switcher's children, which the
        // lookups below depend on.
        inflate(context, R.layout.poll_item, this)

        setInAnimation(context, R.anim.poll_fade_in)
        setOutAnimation(context, R.anim.poll_fade_out)

        // Each lookup fails at construction if the layout lacks the id.
        barChart = findViewById(R.id.poll_bar_chart)!!
        pollButton = findViewById(R.id.poll_button)!!
        pollResult = findViewById(R.id.poll_result)!!
        resultFrame = findViewById(R.id.poll_result_frame)!!
        percentText = findViewById(R.id.poll_result_percent)!!

        resultFrame.background = getPollQuestionBorder()
    }

    override val vm: PollItemWidgetVM?
        get() = viewModel

    /**
     * Only swaps the reference; moving the observer is left to bind and unsubscribe.
     */
    fun setVm(vm: PollItemWidgetVM?) {
        this.viewModel = vm
    }

    /**
     * Outlined rectangle with a 2dp stroke in the post tint and 4dp corners; the dp values are
     * truncated to whole pixels.
     */
    private fun getPollQuestionBorder(): Drawable {
        return ShapeBuilder()
            .rectangle()
            .strokeWidth(Dimens.dpToPx(context, 2).toInt())
            .strokeColor(ColorRole.POST_TINT.colorInt(context))
            .cornerRadius(Dimens.dpToPx(context, 4).toInt())
            .build()
    }

    /**
     * Same shape filled with the post tint, used to mark an answer the user voted for.
     */
    private fun getPollQuestionSolid(): Drawable {
        return ShapeBuilder()
            .rectangle()
            .strokeWidth(Dimens.dpToPx(context, 2).toInt())
            .solidColor(ColorRole.POST_TINT.colorInt(context))
            .cornerRadius(Dimens.dpToPx(context, 4).toInt())
            .build()
    }

    @SuppressLint("SetTextI18n")
    fun showResults(item: PollItemViewData) {
        // percentValue is the rounded percentage, so a percent of 0.426 shows as 43%.
        percentText.text = "${item.percentValue}%"
        pollResult.text = item.content

        // The cast requires the bar's parent to be a ConstraintLayout; the width is set as a
        // fraction of the parent, and assigning layoutParams back triggers a relayout.
        val params = barChart.layoutParams as ConstraintLayout.LayoutParams
        params.matchConstraintPercentWidth = item.percent
        barChart.layoutParams = params

        // In results mode only the frame reacts, and it calls vote; the hidden button loses its
        // listener.
        resultFrame.setOnClickListener { viewModel?.vote() }
        pollButton.setOnClickListener(null)

        // The guard keeps repeated updates in the same mode from restarting the fade animations.
        if (displayedChild != 1) {
            displayedChild = 1
        }
    }

    fun showSelection(item: PollItemViewData) {
        if (displayedChild != 0) {
            displayedChild = 0
        }

        pollButton.text = item.content

        // Premium answers open the paywall instead of voting.
        if (item.isPremium) {
            pollButton.setOnClickListener { viewModel?.showPaywall() }
        } else {
            pollButton.setOnClickListener { viewModel?.retryVote() }
        }

        resultFrame.setOnClickListener(null)

        // A voted answer gets a solid fill with background-coloured text; any other answer is
        // outlined with normal text colour.
        if (item.voted) {
            pollButton.background = getPollQuestionSolid()
            pollButton.setTextColor(ColorRole.POST_BACKGROUND.colorInt(context))
        } else {
            pollButton.background = getPollQuestionBorder()
            pollButton.setTextColor(ColorRole.POST_TEXT.colorInt(context))
        }
    }

    /**
     * observe is lifecycle-aware, so delivery stops when the owner is destroyed, and a value the
     * model already holds is delivered once the owner is active.
     */
    override fun bind(owner: LifecycleOwner, vm: PollItemWidgetVM) {
        unsubscribe()
        this.setVm(vm)
        vm.state.observe(owner, voteObserver)
    }

    fun updatePoll(item: PollItemViewData?) {
        // A null update is ignored.
        if (item == null) return
        when (item.showResults) {
            false -> showSelection(item)
            true -> showResults(item)
        }
    }

    override fun unsubscribe() {
        // With no model bound the call chain skips removal and only clears the reference.
        viewModel?.state?.removeObserver(voteObserver)
        setVm(null)
    }
}
