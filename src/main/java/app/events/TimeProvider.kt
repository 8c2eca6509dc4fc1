/*
 * Supplies current time via an interface; SystemTimeProvider reads the system clock.
 */
package app.events

import org.joda.time.DateTime

interface TimeProvider {
    fun get():DateTime

    class SystemTimeProvider : TimeProvider{
        override fun get(): DateTime = DateTime.now()
    }
}
