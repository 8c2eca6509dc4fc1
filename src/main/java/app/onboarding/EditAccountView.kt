/*
 * Account-editing view contract exposing one-shot events, created per container id by a factory.
 */
package app.onboarding

import androidx.lifecycle.LiveData
import app.core.data.SingleUseEvent

interface EditAccountView {

    fun interface EditAccountViewFactory {
        fun create(id: Int): EditAccountView
    }

    val events: LiveData<SingleUseEvent<Unit>>
}
