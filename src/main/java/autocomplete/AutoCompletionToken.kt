package autocomplete

/**
 * Defines a token activated by one of the given prefixes.
 */
data class AutoCompletionToken(
        /** the prefix defining the token **/
        val handle: Char,
        /** the token text without handle **/
        val constraint: CharSequence?
)
