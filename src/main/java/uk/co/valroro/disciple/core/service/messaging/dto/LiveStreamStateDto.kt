/*
 * The declaration order follows a stream's life, so STANDBY's ordinal is below LIVE's and LIVE's
 * below OFF's.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

/**
 * The states a live stream moves through: waiting to start, on air, ended.
 */
enum class LiveStreamStateDto {
    STANDBY,
    LIVE,
    OFF
}
