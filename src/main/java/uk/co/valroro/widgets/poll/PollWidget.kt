/*
 * Shows a poll inside a post: one row per question in a vertical list, a switcher between that
 * list and a results-announced panel, and an animator that picks the status message below. bind
 * attaches a PollViewModel and observes its uiState and paywallEvent. Each state goes to
 * applyState, which skips repeats and calls render to reuse, add or remove rows and choose the
 * shown children. Taps on the results area and the message go back to the view model, and paywall
 * events shake the message. bind must set the lifecycle owner before any state can be drawn.
 */
package uk.co.valroro.widgets.poll

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewAnimator
import android.widget.ViewSwitcher
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.drawables.ShapeBuilder
import math.MathUtils
import poll.PollItemView
import poll.PollState
import poll.PollViewModel
import poll.PollWidgetUiData
import app.theme.ColorRole
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.posts.model.value.PollDisplayState
import dimens.Dimens
import app.lifecycle.ViewModelBinder

class PollWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ViewModelBinder<PollViewModel> {

    /**
     * Set by bind and cleared by unsubscribe; the click handlers use it null-safely, so taps
     * before binding do nothing.
     */
    override var vm: PollViewModel? = null

    /**
     * Kept after unsubscribe; applyState renders only while this is non-null and passes it on to
     * each row's bind.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    
    private lateinit var questionsContainer: ViewGroup
    private lateinit var resultsContainer: ViewGroup
    private lateinit var resultsAnnouncedText: TextView

    private lateinit var viewSwitcher: ViewSwitcher
    private lateinit var resultsMessageSwitcher: ViewAnimator

    /**
     * The last state drawn. applyState compares each incoming state with it using equals, and
     * neither bind nor unsubscribe resets it, so an equal state from a newly bound view model is
     * also skipped.
     */
    private var lastState: PollWidgetUiData? = null
    
    init {
        // Inflating with this as the root attaches the layout's views as children of the widget,
        // so the lookups below can find them; each !! throws at construction if the layout lacks
        // that id.
        inflate(context, R.layout.widget_wall_post_poll, this)

        orientation = VERTICAL
        
        questionsContainer = findViewById(R.id.poll_questions)!!
        resultsContainer = findViewById(R.id.poll_results)!!
        resultsAnnouncedText = findViewById(R.id.poll_results_announced)!!

        viewSwitcher = findViewById(R.id.poll_view_switcher)!!
        resultsMessageSwitcher = findViewById(R.id.results_message_switcher)!!

        // Gives the results area a rectangle outline 2dp wide in the POST_TINT colour, with 4dp
        // corners.
        resultsContainer.background = getPollQuestionSolid()

        resultsMessageSwitcher.setOnClickListener(::onResultsMessageClick)
        resultsContainer.setOnClickListener(::onResultsClick)
    }

    private fun onResultsMessageClick(view: View) {
        vm?.onCloseRequested()
    }

    private fun onResultsClick(view: View) {
        vm?.refresh()
    }

    private fun getPollQuestionSolid(): Drawable {
        return ShapeBuilder()
            .rectangle()
            .strokeWidth(Dimens.dpToPx(context, 2).toInt())
            .strokeColor(ColorRole.POST_TINT.colorInt(context))
            .cornerRadius(Dimens.dpToPx(context, 4).toInt())
            .build()
    }

    private val stateObserver = Observer<PollWidgetUiData> { onStateChanged(it) }
    private fun onStateChanged(state: PollWidgetUiData?) = applyState(state)
    
    /**
     * Every paywall emission shakes the message switcher; the Boolean value itself is never read.
     */
    private val shakeObserver = Observer<Boolean> { onShakeRequested(it) }
    private fun onShakeRequested(shake: Boolean?) = shakeResultsMessage()

    private fun shake(view: View) {
        val shake = AnimationUtils.loadAnimation(view.context, R.anim.shake)
        view.startAnimation(shake)
    }

    private fun shakeResultsMessage() {
        shake(resultsMessageSwitcher)
    }

    /**
     * Rows keyed by question id; each entry is also a child of questionsContainer, and render
     * keeps the map and the container in step.
     */
    private val optionViews = mutableMapOf<Long, PollItemView>()

    private fun setDisplayedState(animator: ViewAnimator, state: Enum<*>) {
        // The enum's ordinal picks the child, so the animator's children must be in the same order
        // as the PollDisplayState constants.
        animator.displayedChild = state.ordinal
    }

    private fun render(owner: LifecycleOwner, state: PollWidgetUiData) {
        val usedIds = mutableSetOf<Long>()

        // An existing row is unsubscribed before it is bound again, so it does not stay attached
        // to its old data. A missing row is built 44dp tall with a 7dp bottom margin, added to the
        // container and recorded in optionViews.
        state.questions.forEach { (questionId, questionUiData) ->
            val optionView = optionViews[questionId]
                ?.also { it.unsubscribe() }
                ?: getContext().run {
                    PollItemView(context).apply {
                        layoutParams = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            MathUtils.roundToInt(Dimens.dpToPx(this@run, 44))
                        ).apply {
                            bottomMargin = MathUtils.roundToInt(Dimens.dpToPx(this@run, 7))
                        }

                        questionsContainer.addView(this)
                        optionViews[questionId] = this
                    }
                }
            
            optionView.bind(owner, questionUiData)

            usedIds += questionId
        }

        // filter copies the stale keys into a new list, so the loop below can remove entries from
        // optionViews without changing the collection it walks.
        val deletedIds = optionViews.keys
            .filter { it !in usedIds }

        deletedIds.forEach { 
            questionsContainer.removeView(optionViews[it])
            optionViews.remove(it)
        }

        // Every state except SHOW_POLL_HIDDEN_STATUS shows child 0, the question list; that state
        // shows child 1 with the announcement text.
        when (state.state) {
            PollState.SHOW_SELECTION -> {
                viewSwitcher.displayedChild = 0

                setDisplayedState(resultsMessageSwitcher, PollDisplayState.VOTE_FOR)
            }

            PollState.SHOW_RESULT -> {
                viewSwitcher.displayedChild = 0
                setDisplayedState(resultsMessageSwitcher, PollDisplayState.VOTED_RESULTS)
            }

            PollState.SHOW_RESULT_WITH_RETURN -> {
                viewSwitcher.displayedChild = 0
                setDisplayedState(resultsMessageSwitcher, PollDisplayState.CANT_SEE_RESULTS_UNTIL_VOTE)
            }

            PollState.SHOW_POLL_HIDDEN_STATUS -> {
                // With no end date the text is set to null, which leaves the announcement empty.
                resultsAnnouncedText.text = state.endDate?.let { endDate ->
                    context.getString(R.string.poll_results_announced, endDate)
                }
                viewSwitcher.displayedChild = 1
                setDisplayedState(resultsMessageSwitcher, PollDisplayState.VOTED_NO_RESULTS)
            }

            PollState.SHOW_POLL_CLOSED -> {
                viewSwitcher.displayedChild = 0
                setDisplayedState(resultsMessageSwitcher, PollDisplayState.FINISHED)
            }
        }
    }

    override fun bind(owner: LifecycleOwner, vm: PollViewModel) {
        unsubscribe()
        this.vm = vm
        this.lifecycleOwner = owner
        // lifecycleOwner is set before observing because LiveData can deliver its current value as
        // soon as observe is called with an active owner, and applyState drops any state while the
        // owner is null.
        vm.uiState.observe(owner, stateObserver)
        vm.paywallEvent.observe(owner, shakeObserver)
    }

    // Renders only once bound and only when the state actually changed
    private fun applyState(state: PollWidgetUiData?) {
        // Example: two equal states in a row render once, because the second equals lastState. A
        // null state, or a widget with no owner, renders nothing and leaves lastState unchanged.
        lifecycleOwner
            ?.takeIf {
                state != null &&
                state != lastState
            }
            ?.let { 
                render(it, state!!)
                lastState = state
            }
    }

    /**
     * Only the observers and vm are released; lifecycleOwner, lastState and the rows stay, and a
     * later bind reuses them.
     */
    override fun unsubscribe() {
        vm?.uiState?.removeObserver(stateObserver)
        vm?.paywallEvent?.removeObserver(shakeObserver)
        vm = null
    }


}
