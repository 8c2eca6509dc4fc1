package autocomplete

import android.text.Selection
import android.widget.MultiAutoCompleteTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Maybe
import io.reactivex.Observable
import tokenizer.PrefixTokenizer

/**
 * Tracks changes to the [MultiAutoCompleteTextView] inner text and publishes token events.
 * Token is activated by one of the given prefix characters being first in a single word.
 *
 * @param prefixes characters to be interpreted as token handle.
 * @param sizeThreshold token text without handle must have at least this [int] characters.
 */
fun MultiAutoCompleteTextView.suggestTokens(
        vararg prefixes: Char,
        sizeThreshold: Int = 1
): Observable<AutoCompletionToken> {

    // Non-positive thresholds become 1, e.g. 0 or -3 give 1.
    val minSize = sizeThreshold.let { requested -> if (requested > 0) requested else 1 }
    val tokenizer = PrefixTokenizer(*prefixes)
    setTokenizer(tokenizer)

    return RxTextView.textChanges(this)
            .map {
                val cursor = Selection.getSelectionEnd(it)
                // A caret at 0 in non-blank text is read as the end, so the token before the end
                // is taken.
                val end = if (it.isBlank() || cursor != 0) cursor else it.length
                val start: Int = tokenizer.findTokenStart(it, end)
                it.subSequence(start, end)
            }
            .distinctUntilChanged()
            .filter(NonEmptyFilter)
            .flatMapMaybe { Maybe.fromCallable<AutoCompletionToken> { findToken(prefixes, it) } }
            .filter { it.constraint?.length ?: 0 >= minSize }
}

fun stripPrefixChar(prefix: Char, constraint: CharSequence?): String {
    return if (constraint == null || constraint.isBlank()) ""
    else if (prefix == constraint[0]) constraint.toString().substring(1)
    else constraint.toString()
}

private fun findToken(prefixes: CharArray, constraint: CharSequence): AutoCompletionToken? {

    // The first matching prefix in the given order wins. No match gives null and no token.
    val prefix = prefixes.firstOrNull { constraint.startsWith(it) }

    return prefix?.let {

        val stripped = stripPrefixChar(it, constraint)
        AutoCompletionToken(it, stripped)
    }
}
