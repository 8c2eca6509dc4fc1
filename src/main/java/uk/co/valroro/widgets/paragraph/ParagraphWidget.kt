/*
 * Shows a paragraph either in an ellipsized text view or in a full text view, with a show-more
 * button, and fills it from a ParagraphWidgetVM's textLiveData. bind detaches any previous view
 * model and observes the new one. Each text change goes through setParagraphText into whichever
 * view the current paragraph type shows. Clicking the button asks the view model, which either
 * runs the switch between the two types or forwards a show-more request to its listener.
 */
package uk.co.valroro.widgets.paragraph

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelBinder
import app.resources.StyleableAttrs
import app.styling.appComponent
import app.styling.withStyledAttributes
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.kernel.span.ClickableMovementMethod
import view.EllipsizeTextView

class ParagraphWidget @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  ConstraintLayout(context, attrs, defStyleAttr), ViewModelBinder<ParagraphWidgetVM> {
  private val ellipsizeText: EllipsizeTextView
  private val fullText: TextView
  private val showMoreButton: TextView
  // 1 shows the ellipsized text, 2 the full text
  private var paragraphType: Int = 1
  private val textObserver = Observer<CharSequence> { setParagraphText(it) }

  var viewModel: ParagraphWidgetVM? = null

  init {
    context.withStyledAttributes(attrs, StyleableAttrs.ParagraphWidget) {
      // When the attribute is absent the widget starts in mode 1, the ellipsized view.
      paragraphType = it.getInt(0, 1)
    }

    View.inflate(context, R.layout.widget_paragraph, this)
    ellipsizeText = findViewById(R.id.post_text_ellipsize)!!
    fullText = findViewById(R.id.post_text_full)!!
    showMoreButton = findViewById(R.id.showMore)!!
    showMoreButton.visibility = View.GONE
    setParagraphType(paragraphType)
    showMoreButton.setOnClickListener {
      viewModel?.toggleExpanded { setParagraphType(if (paragraphType == 1) 2 else 1) }
    }
  }

  private fun setParagraphText(text: CharSequence?) {
    val textView = if (paragraphType == 1) {
      ellipsizeText.text = text
      // Posted so the ellipsis check runs after the view has laid out the new text, and the button
      // shows only when the text was actually cut.
      ellipsizeText.post {
        showMoreButton.visibility = if (ellipsizeText.isEllipsized()) View.VISIBLE else View.GONE
      }
      ellipsizeText
    } else {
      fullText.text = text
      fullText
    }

    textView.movementMethod = clickableMovement
    textView.isClickable = false
    textView.isLongClickable = false
    textView.isVerticalScrollBarEnabled = false
    textView.isHorizontalScrollBarEnabled = false
  }

  override var vm: ParagraphWidgetVM?
    get() = viewModel
    set(value) {
      viewModel = value
    }

  override fun bind(owner: LifecycleOwner, vm: ParagraphWidgetVM) {
    // Removing the observer from the previous view model first keeps an earlier model from writing
    // into this view after rebinding.
    unsubscribe()
    this.vm = vm
    vm.textLiveData.observe(owner, textObserver)
  }

  fun setParagraphType(type: Int) {
    paragraphType = type
    if (paragraphType == 1) {
      fullText.visibility = View.GONE
      ellipsizeText.visibility = View.VISIBLE
      ellipsizeText.setLinkTextColor(context.appComponent.colorFor("post_tint"))
    } else {
      fullText.visibility = View.VISIBLE
      ellipsizeText.visibility = View.GONE
      fullText.setLinkTextColor(context.appComponent.colorFor("post_tint"))
    }
    // Re-renders the current value into the newly visible view; with no bound model or no value
    // yet, the view is set to empty text.
    val text = viewModel?.textLiveData?.value ?: ""
    setParagraphText(text)
    // In mode 1 this shows the button at once, and the check posted by setParagraphText hides it
    // again after layout if the text fits.
    showMoreButton.visibility = if (paragraphType == 1) View.VISIBLE else View.GONE
  }

  override fun unsubscribe() {
    viewModel?.textLiveData?.removeObserver(textObserver)
    viewModel = null
  }

  private companion object {
    private val clickableMovement = ClickableMovementMethod()
  }
}
