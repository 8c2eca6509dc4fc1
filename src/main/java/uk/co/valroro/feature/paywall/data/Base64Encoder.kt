/*
 * Base64-encodes a string's UTF-8 bytes; DEFAULT flags keep padding and line breaks.
 */
package uk.co.valroro.feature.paywall.data

import android.util.Base64

class Base64Encoder {
    fun encode(from: String): String = Base64.encodeToString(from.toByteArray(), Base64.DEFAULT)
}
