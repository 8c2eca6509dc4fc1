/*
 * Shows an alert dialog with a themed background, whose title and two buttons come from a
 * parcelled Args, and reports its lifecycle as events on a shared DialogViewModel. newInstance
 * stores Args in the arguments bundle and onCreate reads them back. onCreateDialog then inflates
 * the layout, sets up the views and publishes Inflated so an observer can fill the content
 * container. The view model is looked up by the fragment's tag, so the fragment must be shown with
 * a tag. A button click publishes PositiveClicked or NegativeClicked and dismisses the dialog, and
 * each dismissal publishes Dismissed.
 */
package uk.co.valroro.lib.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.dialogs.createBackground
import dialogs.DialogLayout
import dialogs.DialogViewIds
import app.dialogs.DialogViewModel
import app.dialogs.DialogViewModel.DialogEvent

class ThemedDialogFragment : DialogFragment() {

    /**
     * Filled in onCreate, which runs before onCreateDialog reads it.
     */
    private lateinit var args: Args
    /**
     * Kept so onDismiss can publish too, and stays null if dismissal comes before onCreateDialog
     * has run.
     */
    private var viewModel: DialogViewModel? = null


    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val vm = obtainViewModel()
        viewModel = vm
        val dialogContentView = layoutInflater.inflate(
            DialogLayout.themed,
            null
        ) as ViewGroup
        dialogContentView.background = dialogContentView.context.createBackground()

        // The title is hidden when it is null, empty or only whitespace, so "  " gives GONE.
        dialogContentView.findViewById<TextView>(DialogViewIds.title)!!.apply {
            visibility = if (args.title.isNullOrBlank().not()) View.VISIBLE else View.GONE
            text = args.title
        }

        dialogContentView.findViewById<TextView>(DialogViewIds.action)!!.apply {
            text = args.actionButtonText
            // Only null hides a button, so an empty string still leaves a visible, blank button.
            visibility = if (args.actionButtonText == null) View.GONE else View.VISIBLE
        }

        dialogContentView.findViewById<TextView>(DialogViewIds.cancel)!!.apply {
            text = args.cancelButtonText
            visibility = if (args.cancelButtonText == null) View.GONE else View.VISIBLE
        }

        dialogContentView.findViewById<ViewGroup>(DialogViewIds.content)!!.apply {
            // Published before the dialog is built, so the observer adds its own views while the
            // layout is still being set up.
            viewModel?.resultEvents?.value = DialogEvent.Inflated(this)
        }

        val builder = AlertDialog.Builder(this.layoutInflater.context);
        builder.setView(dialogContentView)

        val dialog = builder.create()
        // A transparent window lets the background from createBackground be the only one that
        // shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        // The listeners are attached after create so they can capture the built dialog.
        dialogContentView.findViewById<TextView>(DialogViewIds.action)!!.setOnClickListener {
            onActionClick(vm, dialog, this, it)
        }

        dialogContentView.findViewById<TextView>(DialogViewIds.cancel)!!.setOnClickListener {
            onCancelClick(vm, dialog, this, it)
        }

        // Displayed is published each time the dialog is shown.
        dialog.setOnShowListener {
            onDialogShow(vm, it)
        }

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Also runs after a button click, so a click publishes two events: the click event, then
        // Dismissed.
        viewModel?.resultEvents?.value = DialogEvent.Dismissed(dialog as Dialog)
        super.onDismiss(dialog)
    }


    /**
     * Prefers the parent fragment's store and falls back to the activity's. Keying by tag lets the
     * caller fetch the same instance and observe its events.
     */
    fun obtainViewModel(): DialogViewModel {
        return (parentFragment?.let {
            ViewModelProvider(
                it.viewModelStore,
                DialogViewModel.Factory
            )
        } ?: ViewModelProvider(requireActivity(), DialogViewModel.Factory))
            .get(requireTag(), DialogViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed getParcelable is used, and the older overload below that. A
        // missing "args" entry throws IllegalStateException.
        args = if (Build.VERSION.SDK_INT >= 33) checkNotNull(requireArguments().getParcelable("args", Args::class.java)) else checkNotNull(requireArguments().getParcelable<Args>("args"))
    }

    fun requireTag(): String {
        // Throws IllegalArgumentException when the fragment was shown without a tag.
        return requireNotNull(tag) { "The DialogFragment should be launched with tag" }
    }


    data class Args(
        var title: CharSequence? = null,
        var contentView: Int? = null,
        var actionButtonText: CharSequence? = null,
        var cancelButtonText: CharSequence? = null
    ) : Parcelable {
        /**
         * The fields are written in the order createFromParcel reads them, so the two must change
         * together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            TextUtils.writeToParcel(this.title, parcel, flags)
            // Nullable content view: presence flag first, then the value
            val contentView = this.contentView
            if (contentView == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(contentView)
            }
            TextUtils.writeToParcel(actionButtonText, parcel, flags)
            TextUtils.writeToParcel(cancelButtonText, parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel): Args {
                return Args(
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Args?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        fun newInstance(args: Args): ThemedDialogFragment {
            val dialog = ThemedDialogFragment()
            // The "args" key must match the one onCreate reads.
            val bundle = bundleOf(Pair("args", args))
            dialog.arguments = bundle
            return dialog
        }

        private fun onActionClick(
            viewModel: DialogViewModel,
            dialog: AlertDialog,
            dialogFragment: ThemedDialogFragment,
            view: View
        ) {
            viewModel.resultEvents.value = DialogEvent.PositiveClicked(dialog)
            // Dismissing triggers onDismiss, which publishes Dismissed.
            dialogFragment.dismiss()
        }

        private fun onCancelClick(
            viewModel: DialogViewModel,
            dialog: AlertDialog,
            dialogFragment: ThemedDialogFragment,
            view: View
        ) {
            viewModel.resultEvents.value = DialogEvent.NegativeClicked(dialog)
            dialogFragment.dismiss()
        }

        private fun onDialogShow(viewModel: DialogViewModel, di: DialogInterface) {
            viewModel.resultEvents.value = DialogEvent.Displayed(di as Dialog)
        }
    }


}
