/*
 * Lets a channel be chosen by constant rather than by string; the set is fixed at three.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

/**
 * The app-wide PubNub channels named in the configuration's pubnub block.
 */
enum class ChannelDto {
    CONTROL_V2,
    PRESENCE,
    LIVESTREAM
}
