/*
 * Link and Text share start, end and color from the base class. color stays private and is read
 * only through color(), while start and end are public properties.
 */
package highlight

/**
 * A clickable run in a paragraph: a Link (a mentioned member, by id) spans the given offsets, a
 * Text (a hashtag) is found in the text by its words.
 */
sealed class Highlight(val start: Int, val end: Int, private val color: Int) {

    fun color(): Int = color

    class Link(start: Int, end: Int, color: Int, val id: Long) : Highlight(start, end, color)

    class Text(start: Int, end: Int, color: Int, val text: String) : Highlight(start, end, color)
}
