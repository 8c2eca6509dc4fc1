/*
 * Builds the dialog in onCreateDialog from the layout, keeps that view, and hands it back as the
 * fragment's view in onCreateView; onDestroyView drops it. Injection runs in onAttach, before
 * either. Results pass from the subclass through nameChangeNotifier.call to the listener set by
 * setOnResultListener.
 */
package app.model

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import dagger.hilt.android.internal.managers.FragmentComponentManager

/**
 * A dialog showing the layout [getLayoutResId], whose views subclasses look up on the dialog in
 * onCreateDialog and observe from onViewCreated; it hands its result of type [T] to the listener
 * set through [setOnResultListener]. Its fields are filled by its fragment component when it is
 * attached.
 */
abstract class BaseDialogFragment<T> : DialogFragment() {

    /** Tells the result listener of the dialog's result. */
    class ResultNotifier<T> {
        /**
         * Held in a plain field, so a dialog the system recreates starts with no listener, and
         * call does nothing until a listener is set again.
         */
        internal var listener: ((T) -> Unit)? = null

        fun call(result: T) {
            listener?.invoke(result)
        }
    }

    /** Implemented by the fragment component, which fills the fields of the dialog it is handed. */
    interface Injector {
        fun inject(dialog: BaseDialogFragment<*>)
    }

    val nameChangeNotifier = ResultNotifier<T>()

    private var content: View? = null

    @LayoutRes
    abstract fun getLayoutResId(): Int

    fun setOnResultListener(listener: (T) -> Unit) {
        nameChangeNotifier.listener = listener
    }

    /** Shows the dialog over the activity; nothing happens without one. */
    fun showDialog(activity: FragmentActivity?) {
        // The class name is the fragment tag, so the manager can find a shown dialog of this type
        // by it.
        activity?.let { show(it.supportFragmentManager, javaClass.name) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (FragmentComponentManager(this).generatedComponent() as Injector).inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent, so the layout parameters on the layout's root in XML are not
        // applied.
        val view = LayoutInflater.from(requireContext()).inflate(getLayoutResId(), null)
        // onCreateDialog runs before onCreateView in a DialogFragment, so content is already set
        // when the fragment asks for its view.
        content = view
        return super.onCreateDialog(savedInstanceState).apply { setContentView(view) }
    }

    /** The layout set on the dialog, handed back as the fragment's view so it has a view lifecycle. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        content?.also { (it.parent as? ViewGroup)?.removeView(it) }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the view is not held past the view lifecycle; the next
        // onCreateDialog inflates a fresh one.
        content = null
    }
}
