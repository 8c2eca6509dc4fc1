package highlight

/**
 * A clickable run in a paragraph: a Link spans the given offsets and carries an id (a mentioned
 * member), a Text is found by its text (a hashtag).
 */
sealed class Highlight(private val color: Int) {

    fun color(): Int = color

    class Link(val id: Long, val start: Int, val end: Int, color: Int) : Highlight(color)

    class Text(val text: String, color: Int) : Highlight(color)
}
