/*
 * Parameter types match Highlight.Link's id and Highlight.Text's text; onShowMoreRequested takes
 * no parameters.
 */
package highlight

interface HighlightListener {
    fun onLinkClicked(id: Long)
    fun onTextClicked(text: String)
    fun onShowMoreRequested()
}
