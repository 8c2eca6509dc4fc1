/*
 * Turns a paragraph's raw text and its highlights into styled, clickable text and publishes it
 * through textLiveData. updateContent stores the input and runs process either at once or on an IO
 * thread. process marks each highlight with a click span and a colour span, restyles web links,
 * and may append an edited label. Link highlights are placed by offsets corrected with
 * textSizeOffsets, while text highlights are found by searching the normalized text. Clicks go to
 * the optional HighlightListener, which also receives show-more requests while the paragraph is
 * not expanded.
 */
package uk.co.valroro.widgets.paragraph

import android.app.Application
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import androidx.lifecycle.MutableLiveData
import highlight.Highlight
import highlight.HighlightListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import app.theme.ColorRole
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.span.UnicodeHelper
import uk.co.valroro.disciple.core.kernel.toBasicError

class ParagraphWidgetVM(
  val application: Application,
  private val listener: HighlightListener?
) {

  private var expanded: Boolean = false
  private var text: String? = null
  /**
   * Resolved once at construction and used to colour the edited label.
   */
  private val textColor = ColorRole.POST_DETAIL.colorInt(application)
  private var showEditedLabel = true
  val textLiveData = MutableLiveData<CharSequence>()
  private val errorLiveData = MutableLiveData<BasicError>()
  val disposables = CompositeDisposable()
  private val unicodeHelper = UnicodeHelper()
  /**
   * process refills this only when there are highlights, so a call without highlights leaves the
   * offsets of the previous text in place.
   */
  private var textSizeOffsets: List<Int> = mutableListOf()
  private var highlights = listOf<Highlight>()
  private var highlightIds = listOf<Long>()

  /**
   * The colour is read from the highlight at every draw instead of the one given to the
   * constructor, and the text is drawn bold without underline.
   */
  private class HighlightColorSpan(private val highlight: Highlight, color: Int) :
    ForegroundColorSpan(color) {
    override fun updateDrawState(tp: TextPaint) {
      tp.color = highlight.color()
      tp.isUnderlineText = false
      tp.typeface = Typeface.create(tp.typeface, Typeface.BOLD)
    }
  }

  /**
   * With no listener, clicks on highlights do nothing.
   */
  private fun dispatchHighlightClick(highlight: Highlight) {
    when (highlight) {
      is Highlight.Link -> {
        listener?.onLinkClicked(highlight.id)
      }
      is Highlight.Text -> {
        listener?.onTextClicked(highlight.text)
      }
    }
  }

  fun getText() = text

  fun setShowEditedLabel(value: Boolean) {
    showEditedLabel = value
  }

  fun getHighlightIds() = highlightIds

  fun updateContent(
    text: String,
    showEditedLabel: Boolean,
    highlights: List<Highlight>,
    force: Boolean,
    expanded: Boolean
  ) {
    this.expanded = expanded
    this.text = text
    this.highlights = highlights
    // Only Link highlights contribute ids; Text highlights carry none.
    this.highlightIds = highlights.filterIsInstance<Highlight.Link>().map { it.id }
    if (force) {
      // The forced path sets the value synchronously, which LiveData allows only on the main
      // thread.
      this.textLiveData.value = process(text, showEditedLabel, highlights)
    } else {
      // Otherwise the styling runs on an IO thread and the result is posted; the subscription is
      // kept in disposables, so clearing them drops a pending result.
      disposables.add(
        Observable.fromCallable { process(text, showEditedLabel, highlights) }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            { textLiveData.postValue(it) },
            ::processError
          )
      )
    }
  }

  fun toggleExpanded(toggle: () -> Unit) {
    // expanded comes only from the last updateContent; while it is false the toggle is not run and
    // the listener is asked for more content instead.
    if (expanded) {
      toggle.invoke()
    } else {
      listener?.onShowMoreRequested()
    }
  }

  private fun process(
    text: String,
    showEditedLabel: Boolean,
    highlights: List<Highlight>
  ): CharSequence {
    // Just do text filtering if necessary
    var normalized = text
    if (highlights.isNotEmpty()) {
      // The normalized text is used only to search for text highlights and to compute offsets,
      // while spans are set on the original text.
      normalized = unicodeHelper.normalize(text)
      textSizeOffsets = unicodeHelper.getTextSizeOffset(normalized)
    }

    // iterate over all highlight spans
    val indexTracker = mutableMapOf<String, Int>()
    val spannableText = SpannableString(text)

    // add an 'edited' label to the end of content
    val editedText = SpannableStringBuilder(" (Edited)")
    val color = textColor
    editedText.setSpan(
      ForegroundColorSpan(color),
      0,
      editedText.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    highlights.forEach { highlight ->
      val foregroundColorSpan = HighlightColorSpan(highlight, highlight.color())
      val clickSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
          dispatchHighlightClick(highlight)
        }

        override fun updateDrawState(ds: TextPaint) {
          // Link highlights take the link colour set on the text view; text highlights leave the
          // paint to HighlightColorSpan.
          if (highlight is Highlight.Link) {
            ds.color = ds.linkColor
            ds.isUnderlineText = false
          }
        }
      }
      val result = when (highlight) {
        is Highlight.Link -> Pair(adjustOffset(highlight.start), adjustOffset(highlight.end))
        is Highlight.Text -> findMatchRange(normalized, indexTracker, highlight)
      }
      val start = result.first
      val end = result.second
      if (start != end || start != -1) {
        spannableText.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableText.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }

    // Handle web urls
    Linkify.addLinks(spannableText, Linkify.WEB_URLS)
    // Each URLSpan that Linkify added gets a span over the same range that keeps its URL but draws
    // without underline.
    for (span in spannableText.getSpans(0, spannableText.length, URLSpan::class.java)) {
      val start = spannableText.getSpanStart(span)
      val end = spannableText.getSpanEnd(span)
      val url = span.url
      val noUnderline = object : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
          super.updateDrawState(ds)
          ds.isUnderlineText = false
        }
      }
      spannableText.setSpan(noUnderline, start, end, 0)
    }

    // The label is appended only when both this argument and the flag from setShowEditedLabel are
    // true.
    return if (showEditedLabel && this.showEditedLabel) {
      SpannableStringBuilder(spannableText).apply { append(editedText) }
    } else {
      spannableText
    }
  }

  private fun findMatchRange(
    text: String,
    matchMap: MutableMap<String, Int>,
    highlight: Highlight.Text
  ): Pair<Int, Int> {
    val index = matchMap[highlight.text] ?: 0
    val normalized = text.lowercase(Locale.getDefault())
    // The text is lowercased and highlight.text is searched as given, starting at the position
    // stored for that text.
    val start = normalized.indexOf(highlight.text, index)
    if (start >= 0) {
      var end = start + highlight.text.length
      if (end > text.length) {
        end = text.length - 1
      }
      // increment the next index to start the next search
      matchMap[highlight.text] = start + 1
      return Pair(start, end)
    }

    return Pair(-1, -1)
  }

  private fun processError(e: Throwable) {
    errorLiveData.postValue(e.toBasicError())
  }

  /**
   * Shifts an offset by the text size offsets of the normalized text up to and including it.
   */
  private fun adjustOffset(offset: Int): Int {
    var startIndex = offset
    if (startIndex >= 0) {
      var index = startIndex
      // Adds every offset entry from 0 through the offset itself: offset 2 with textSizeOffsets
      // [0, 1, 1, 0] gives 2 + 0 + 1 + 1 = 4, and entries past the list's end are skipped.
      for (i in 0..startIndex) {
        try {
          if (i < textSizeOffsets.size) {
            index += textSizeOffsets[i]
          }
        } catch (e: Exception) {
          Timber.e(
            "Index: $i uut of bounds converting string: $textLiveData,ignoring and trying to recover."
          )
        }
      }
      startIndex = index
    }

    // Negative offsets are returned unchanged.
    return startIndex
  }
}
