/*
 * Finds the token MultiAutoCompleteTextView completes: findTokenStart scans back to the nearest
 * prefix character, findTokenEnd scans forward to whitespace, and terminateToken adds one trailing
 * space after a completion, keeping any spans.
 */
package tokenizer

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.MultiAutoCompleteTextView

/**
 * A token runs from one of the prefix characters, first in its word, to the cursor; it may hold
 * spaces. Text with no such prefix before the cursor gives an empty token (start = cursor).
 */
class PrefixTokenizer(private vararg val prefixes: Char) : MultiAutoCompleteTextView.Tokenizer {

    override fun findTokenStart(text: CharSequence, cursor: Int): Int {
        var i = cursor
        // Example with prefix '@', text "hi @jo" and cursor 6: i stops at 4, prefixAt is 3,
        // text[2] is a space, so the token starts at 3.
        while (i > 0 && text[i - 1] !in prefixes) i--
        if (i == 0) return cursor
        val prefixAt = i - 1
        // The prefix counts only at the start of a word, so "mail@host" is no mention.
        return if (prefixAt == 0 || text[prefixAt - 1].isWhitespace()) prefixAt else cursor
    }

    override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
        var i = cursor
        while (i < text.length && !text[i].isWhitespace()) i++
        return i
    }

    override fun terminateToken(text: CharSequence): CharSequence {
        // A completion already ending in a space is returned as is, so no second space is added.
        if (text.isNotEmpty() && text[text.length - 1] == ' ') return text
        return if (text is Spanned) {
            SpannableString("$text ").also { TextUtils.copySpansFrom(text, 0, text.length, Any::class.java, it, 0) }
        } else {
            "$text "
        }
    }
}
