/*
 * Builds the email digest card in code, a prompt and three answer buttons, and shows or hides it
 * from the bound view model's hidden flag. Each button calls its answer on the view model and then
 * re-reads the flag, so after any answer the card goes GONE.
 */
package card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelBinder
import emaildigest.EmailDigestWallWidgetVM
import uk.co.valroro.cvgnation.R

/**
 * The wall card that offers the email digest; it hides itself once the member answers.
 */
class CardWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), ViewModelBinder<EmailDigestWallWidgetVM> {

    override var vm: EmailDigestWallWidgetVM? = null

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(TextView(context).apply { setText(R.string.email_stay_in_touch_text) })
        addView(answerButton(R.string.email_digest_enable) { it.enable() })
        addView(answerButton(R.string.email_digest_dismiss) { it.dismiss() })
        addView(answerButton(R.string.email_digest_disable) { it.disable() })
    }

    /**
     * Clicks do nothing while no view model is bound, that is, before bind or after unsubscribe.
     */
    private fun answerButton(text: Int, answer: (EmailDigestWallWidgetVM) -> Unit) = Button(context).apply {
        setText(text)
        setOnClickListener {
            vm?.let {
                answer(it)
                showState(it)
            }
        }
    }

    private fun showState(viewModel: EmailDigestWallWidgetVM) {
        visibility = if (viewModel.isHidden()) View.GONE else View.VISIBLE
    }

    /**
     * Applies the view model's current state at once, so a card answered earlier stays gone when
     * it is bound again.
     */
    override fun bind(owner: LifecycleOwner, viewModel: EmailDigestWallWidgetVM) {
        vm = viewModel
        showState(viewModel)
    }

    /**
     * Only drops the reference; the card keeps the visibility it last showed.
     */
    override fun unsubscribe() {
        vm = null
    }
}
