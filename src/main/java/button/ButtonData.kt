package button

/**
 * The action button of a post: its label, the link it opens and the product it may sell.
 */
data class ButtonData(
    val id: Int,
    val text: String,
    val url: String?,
    val secret: Boolean,
    val productName: String?
)
