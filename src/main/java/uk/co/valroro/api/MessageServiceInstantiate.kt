/*
 * Reinitialises the messaging service when execute is called, but only if the supplied Application
 * is a DiscipleApplication; otherwise the call does nothing.
 */
package uk.co.valroro.api

import android.app.Application
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.service.messaging.MessagingService2

class MessageServiceInstantiate(
    private val application: Application,
    private val messagingService2: MessagingService2
) {
    fun execute() {
        if (application is DiscipleApplication) {
            messagingService2.reinitService()
        }
    }
}
