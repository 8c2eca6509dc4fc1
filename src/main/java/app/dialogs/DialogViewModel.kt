/*
 * Holds one stream of dialog result events per tag, built through its own companion factory so
 * ViewModelProvider can create it without arguments. Events cover display, inflation, both button
 * clicks and dismissal.
 */
package app.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.data.MutableEventLiveData

class DialogViewModel : ViewModel() {

    val resultEvents: MutableLiveData<DialogEvent> = MutableEventLiveData()

    fun clear() {
        // Null means no pending event; both showDialog entry points call this right after fetching
        // the view model.
        resultEvents.value = null
    }

    companion object Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = DialogViewModel() as T
    }

    sealed class DialogEvent {
        data class Displayed(val dialog: Dialog) : DialogEvent()
        data class Inflated(val view: ViewGroup) : DialogEvent()
        data class PositiveClicked(val dialog: DialogInterface) : DialogEvent()
        data class NegativeClicked(val dialog: DialogInterface) : DialogEvent()
        data class Dismissed(val dialog: Dialog) : DialogEvent()
    }
}
