/*
 * Builds a new BroadcastState from the activity's current waitingPeriodForStandBy on every
 * invocation.
 */
package uk.co.valroro.domain.livechat

import app.chat.BroadcastState

class BroadcastStateFactory(
    private val activity: ArtistBroadcastActivity2
) : () -> BroadcastState {
    override fun invoke(): BroadcastState {
        return BroadcastState(activity.waitingPeriodForStandBy)
    }
}
