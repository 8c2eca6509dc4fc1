/*
 * Predicate that passes only character sequences with at least one character.
 */
package autocomplete

object NonEmptyFilter : (CharSequence) -> Boolean {

    override operator fun invoke(text: CharSequence) = text.isNotEmpty()
}
