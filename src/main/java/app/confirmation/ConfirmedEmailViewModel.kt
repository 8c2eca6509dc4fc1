/*
 * Exposes a read-only LiveData of view events backed by a mutable holder that only this class
 * posts to, and passes the email confirmation check straight through to the checker.
 */
package app.confirmation

import app.account.EmailConfirmationChecker
import androidx.lifecycle.LiveData
import app.core.data.MutableEventLiveData

class ConfirmedEmailViewModel(
    private val checkConfirmedEmail: EmailConfirmationChecker
) {
    private val mutableEvents = MutableEventLiveData<ViewEvent>()
    val events: LiveData<ViewEvent> = mutableEvents

    fun isEmailConfirmed(): Boolean {
        return checkConfirmedEmail.isEmailConfirmed()
    }

    fun postEvent(event: ViewEvent) {
        mutableEvents.postValue(event)
    }

    /**
     * Sends the Dismiss event rather than a null value.
     */
    fun postEmptyEvent() {
        mutableEvents.postValue(ViewEvent.Dismiss)
    }
}
