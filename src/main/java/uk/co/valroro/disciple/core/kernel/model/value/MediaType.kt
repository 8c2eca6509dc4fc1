/*
 * Maps media type names to constants, defaulting to IMAGE for any unknown name.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import androidx.annotation.Keep

enum class MediaType(val value: String) {
    TEXT("none"),
    IMAGE("image"),
    VIDEO("video"),
    GIF("gif"),
    AUDIO("");

    @Keep
    companion object {
        /**
         * Values are distinct, so at most one constant matches; an empty name gives AUDIO and
         * "none" gives TEXT.
         */
        fun getByName(name: String): MediaType {
            var mediaType = MediaType.IMAGE
            for (mediaValue in MediaType.values()) {
                if (mediaValue.value == name) {
                    mediaType = mediaValue
                }
            }

            return mediaType
        }
    }
}
