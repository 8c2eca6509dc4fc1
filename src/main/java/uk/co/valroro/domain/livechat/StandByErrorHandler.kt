/*
 * Turns a standby error callback into a one-argument function: invoke casts the stored receiver to
 * ArtistBroadcastActivity2 and passes the Throwable to handleStandbyErrorFromCallback.
 */
package uk.co.valroro.domain.livechat

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to ArtistBroadcastActivity2.onStandByError.
@Suppress("unused")
class StandByErrorHandler(
    receiver: Any
) : FunctionReferenceImpl(
    1,
    receiver,
    ArtistBroadcastActivity2::class.java,
    "onStandByError",
    "onStandByError(Ljava/lang/Throwable;)V",
    0
), (Throwable) -> Any? {
    override fun invoke(p1: Throwable) {
        ArtistBroadcastActivity2.handleStandbyErrorFromCallback(receiver as ArtistBroadcastActivity2, p1)
    }
}
