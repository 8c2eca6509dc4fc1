package actionbar

/**
 * TRY_IMAGE_FIRST falls back to text, FORCE_TEXT never shows an image.
 */
enum class ImageDisplayMode {
    TRY_IMAGE_FIRST,
    FORCE_TEXT
}
