/*
 * Declares a single-method factory that supplies a PubNub client.
 */
package app.messaging

import com.pubnub.api.PubNub

fun interface PubNubFactory {
    fun create(): PubNub
}
