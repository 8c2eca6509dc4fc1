package uk.co.valroro.disciple.core.kernel.eventbus

import gf.b_2

class DiscipleEventBus {
    /**
     * Every subscriber shares this one stream, and posting only forwards the event into it.
     */
    val event: b_2<InAppEvent> = b_2.K0()

    fun postEvent(inAppEvent: InAppEvent) {
        event.d(inAppEvent)
    }
}
