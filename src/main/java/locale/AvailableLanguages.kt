/*
 * Only "en" is listed, as an array of language tags.
 */
package locale

/**
 * The language tags that the app's resources are translated into.
 */
object AvailableLanguages {
    val AVAILABLE_LANGUAGES = arrayOf("en")
}
