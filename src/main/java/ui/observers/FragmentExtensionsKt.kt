/*
 * Creates a message observer bound to the fragment's view lifecycle.
 */
package ui.observers

import android.view.View
import androidx.fragment.app.Fragment
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver

fun Fragment.createObserver(leftTop: View? = null, rightBottom: View? = null): MessagePipeHandlerObserver {
    val observer = MessagePipeHandlerObserver(requireActivity().application,
                                              leftTop,
                                              rightBottom)

    // Needs a created view and an attached activity; otherwise viewLifecycleOwner or
    // requireActivity throws.
    viewLifecycleOwner.lifecycle.addObserver(observer)

    return observer
}
