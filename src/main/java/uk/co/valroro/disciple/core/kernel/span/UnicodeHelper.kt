/*
 * Supports mapping visible characters to UTF-16 char positions. normalize applies NFC.
 * getTextSizeOffset walks the text by code point and groups each of these into one entry: a
 * surrogate pair, a pair of regional-indicator flags, the white flag plus one following char, and
 * a zero-width-joiner link. Each entry is the group's char length minus one.
 */
package uk.co.valroro.disciple.core.kernel.span

import java.text.Normalizer

class UnicodeHelper {
    companion object {
        val ZERO_WIDTH_JOINER = 0x200D
        val UNICODE_FLAGS_START = 0x1F1E6
        val UNICODE_FLAGS_END = 0x1F1FF
        val UNICODE_WHITE_FLAG = 0x1F3F3
    }

    // For each visible character, how many extra chars it takes beyond one (flags and joined sequences included)
    fun getTextSizeOffset(text: String): MutableList<Int> {
        val byteTotalAdjustmentList = mutableListOf<Int>()
        var unicodeChars = 0

        var index = 0
        while (index < text.length) {
            val codePoint = text.codePointAt(index)
            val char = String(Character.toChars(codePoint))

            unicodeChars = char.length
            when {
                isFlag(codePoint) -> {
                    unicodeChars += 2
                }
                codePoint == (UNICODE_WHITE_FLAG) -> {
                    unicodeChars += 1
                }
            }

            val endIndex = (index + unicodeChars)
            val nextCodePoint = if (endIndex < text.length) {
                text.codePointAt(endIndex)
            } else {
                0
            }
            // A joiner after the group absorbs the joiner and the next code point. Example: two
            // surrogate-pair emoji joined by one ZWJ give 2+2+1 = 5 chars and entry 4. Only one
            // joiner per group is followed.
            if (nextCodePoint == ZERO_WIDTH_JOINER) {
                val newIndex = endIndex + 1
                if (newIndex < text.length) {
                    unicodeChars += Character.charCount(text.codePointAt(newIndex)) + 1
                }
            }
            byteTotalAdjustmentList.add(unicodeChars - 1)
            index += unicodeChars
        }
        return byteTotalAdjustmentList
    }

    fun normalize(text: String): String {
         return Normalizer.normalize(text, Normalizer.Form.NFC)
    }

    private fun isFlag(codePoint: Int) = (codePoint in UNICODE_FLAGS_START..UNICODE_FLAGS_END)
}
