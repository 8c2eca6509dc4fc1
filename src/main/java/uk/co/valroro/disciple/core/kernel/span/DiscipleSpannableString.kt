/*
 * A SpannableString that marks mentions and hashtags with clickable, bold, colored spans. When any
 * mentions or hashtags are given, the text is NFC-normalized and a list of extra char counts per
 * visible character is built. translateGraphemeIndex uses that list to turn mention indices into
 * char offsets, while hashtags are found by searching the text. After construction, setupMentions
 * and setupHashtags attach spans whose onClick calls the given listener.
 */
package uk.co.valroro.disciple.core.kernel.span

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import java.util.Locale
import uk.co.valroro.disciple.core.kernel.model.entity.Hashtag
import uk.co.valroro.disciple.core.repository.posts.Mention

class DiscipleSpannableString(text: String, mentions: List<Mention>, hashtags: List<Hashtag>) :
    SpannableString(text) {

    var unicodeHelper = UnicodeHelper()
    /**
     * Stays empty when there are no mentions or hashtags, and translateGraphemeIndex then returns
     * indices unchanged.
     */
    var visibleCharOffsets: MutableList<Int> = ArrayList()
    var text: String = text

    init {
        if (mentions.isNotEmpty() || hashtags.isNotEmpty()) {
            this.text = unicodeHelper.normalize(this.text)
            visibleCharOffsets = unicodeHelper.getTextSizeOffset(this.text)
        }
    }

    fun setupHashtags(list: List<Hashtag>?, listener: HashTagClickListener, color: Int) {
        // For each hashtag text, the index to resume searching from, so repeated entries for the
        // same tag map to successive matches.
        val cursorList = mutableMapOf<String, Int>()
        list?.forEach { hashtag ->
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener.onClickHashtag(hashtag)
                }

                override fun updateDrawState(ds: TextPaint) {
                }
            }
            val styleSpan = object : ForegroundColorSpan(color) {
                override fun updateDrawState(textPaint: TextPaint) {
                    textPaint.color = color
                    textPaint.isUnderlineText = false
                    textPaint.typeface = Typeface.create(textPaint.typeface,
                        Typeface.BOLD)
                }
            }

            var cursor = 0
            if (cursorList.isNotEmpty() && cursorList.containsKey(hashtag.text)) {
                cursorList[hashtag.text]?.let { cursor = it }
            }
            val text = text
            // Matches hashtag.text against a lowercased copy of the text, starting at that tag's
            // cursor; a miss returns -1 and adds no spans.
            val startIndex = text.toLowerCase(Locale.getDefault()).indexOf(hashtag.text,
                cursor,
                false)
            var endIndex: Int
            if (startIndex >= 0) {
                endIndex = startIndex + hashtag.text.length
                if (endIndex > text.length)
                    endIndex = text.length - 1
                try {
                    // Example: a 4-char tag at index 10 gives a click span over 10..13 and a color
                    // span over 10..14. Out-of-range offsets are logged and skipped.
                    setSpan(clickableSpan,
                        startIndex,
                        (endIndex - 1),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    setSpan(styleSpan,
                        startIndex,
                        endIndex,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
                // The next search for the same tag starts one char past this match.
                cursorList[hashtag.text] = startIndex + 1
            }
        }
    }

    fun setupMentions(mentions: List<Mention>, listener: MentionClickListener, color: Int) {
        mentions.forEach { mention ->
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener.onClick(mention)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }
            val styleSpan = object : ForegroundColorSpan(color) {
                override fun updateDrawState(textPaint: TextPaint) {
                    textPaint.color = color
                    textPaint.isUnderlineText = false
                    textPaint.typeface = Typeface.create(textPaint.typeface,
                        Typeface.BOLD)
                }
            }
            // Indices 0 and 1 are the mention's start and end positions. Both are mapped to char
            // offsets, and one is added to the end.
            val startIndex = translateGraphemeIndex(mention.indices!![0])
            val endIndex = translateGraphemeIndex(mention.indices!![1]) + 1
            try {
                setSpan(clickableSpan,
                    startIndex,
                    (endIndex - 1),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(styleSpan,
                    startIndex,
                    endIndex,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Maps a grapheme index to a char index by adding the extra chars of every grapheme up to it
    fun translateGraphemeIndex(index: Int): Int {
        // Sums the offsets of entries 0..index inclusive, so the entry's own extra chars count
        // too. Entries past the list add nothing. Example: offsets [0,1,0] and index 2 give
        // 2+0+1+0 = 3. A negative index is returned unchanged.
        var newIndex = index
        if (index >= 0) {
            for (i in 0 until index + 1) {
                try {
                    if (i < visibleCharOffsets.size)
                        newIndex += visibleCharOffsets[i]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return newIndex
    }

    fun interface MentionClickListener {
        fun onClick(mention: Mention)
    }

    fun interface HashTagClickListener {
        fun onClickHashtag(hashtag: Hashtag)
    }
}
