package auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.data.SingleUseEvent
import app.core.data.postEvent
import timber.log.Timber

/**
 * Observer pattern with LiveData event to notify invalid session to all observing objects
 * with fragment and activity lifecycle management
 */
class SessionObserver {
    /**
     * Sealed so observers handle a closed set of states; LoggedOut is the only one.
     */
    sealed class SessionState {
        object LoggedOut : SessionState()
    }

    /**
     * Every instance exposes the same companion LiveData, so a post from any instance reaches all
     * observers.
     */
    val liveData: LiveData<SingleUseEvent<SessionState>> get() = Companion.liveData

    /**
     * postEvent goes through the main thread, so this can be called from background threads.
     */
    fun postLoggedOut() {
        Timber.d("Session:SessionObserver")
        Companion.liveData.postEvent(SessionState.LoggedOut)
    }

    companion object {
        /**
         * Wrapping values in Event is meant to let each logout be handled once instead of again on
         * every new subscription.
         */
        private val liveData = MutableLiveData<SingleUseEvent<SessionState>>()
    }
}
