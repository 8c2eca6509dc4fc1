/*
 * Maps social link type strings to enum constants; getByName returns the first exact match, or
 * NONE when nothing matches.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class UrlType(val value: String) {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram"),
    SOUNDCLOUD("soundcloud"),
    SPOTIFY("spotify"),
    LINKEDIN("linkedin"),
    TWITTER("twitter"),
    REDDIT("reddit"),
    NONE("");

    companion object {
        fun getByName(name: String): UrlType {
            return values().filter { it.value == name }.getOrElse(0) { NONE }
        }
    }
}
