/*
 * Retrofit sends these by name, so the lowercase constants are the values transmitted.
 */
package uk.co.valroro.domain.livechat.data

internal enum class LiveStreamStatus {
    standby, live
}
