package uk.co.valroro.lib.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import app.dialogs.DialogViewModel
import app.dialogs.DialogViewModel.DialogEvent

class ThemedDialog internal constructor(
	private val fragmentManager: FragmentManager,
	private val viewModel: DialogViewModel,
	private val builder: Builder,
	private val tag: String
) : LifecycleEventObserver {

	private fun observe(lifecycleOwner: LifecycleOwner) =
		viewModel.resultEvents.observe(lifecycleOwner) { event ->
			if (event == null) return@observe
			when (event) {
				is DialogEvent.PositiveClicked -> {
					builder.positiveAction?.invoke(event.dialog)
				}
				is DialogEvent.NegativeClicked -> {
					builder.negativeAction?.invoke(event.dialog)
				}
				is DialogEvent.Displayed -> {
					builder.showAction?.invoke(event.dialog)
				}
				is DialogEvent.Inflated -> {
					builder.customView?.invoke(event.view)
				}
				is DialogEvent.Dismissed -> {
					// A Dismiss event runs the cancel callback; dismissAction runs only when the
					// lifecycle owner is destroyed.
					builder.cancelAction?.invoke(event.dialog)
				}
			}
		}

	private var dialogFragment: ThemedDialogFragment? = null

	fun dismissExisting() {
		dialogFragment?.dismiss()
		(fragmentManager.findFragmentByTag(tag) as? ThemedDialogFragment)?.dismiss()
	}

	fun show() {
		// Removes both the dialog this instance showed and any fragment under the same tag, for
		// example one restored after recreation, so two never stack.
		dismissExisting()
		dialogFragment = ThemedDialogFragment.newInstance(builder.args).apply {
			show(this@ThemedDialog.fragmentManager, this@ThemedDialog.tag)
		}
	}

	override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
		val owner = when {
			// Events are observed only once, on ON_CREATE, and only for a Fragment or Activity
			// owner; a fragment observes through the owner returned by M().
			event == Lifecycle.Event.ON_CREATE && (source is Fragment || source is Activity) ->
				if (source is Fragment) source.viewLifecycleOwner else source
			else -> null
		}
		owner?.let { observe(it) }
		// On destroy the dismiss callback runs and the fragment reference is dropped so it is not
		// held past the owner.
		if (event == Lifecycle.Event.ON_DESTROY) {
			builder.dismissAction?.invoke()
			dialogFragment = null
		}
	}

	/**
	 * Text setters write into the shared args object, so changes made before show() reach the
	 * fragment built from it.
	 */
	class Builder(internal val args: ThemedDialogFragment.Args) {

		fun setTitle(text: CharSequence?) {
			args.actionButtonText = text
		}

		fun setMessage(text: CharSequence?) {
			args.cancelButtonText = text
		}

		fun setFooterText(text: CharSequence?) {
			args.title = text
		}

		internal var positiveAction: ((dialog: DialogInterface) -> Unit)? = null

		internal var negativeAction: ((dialog: DialogInterface) -> Unit)? = null

		internal var cancelAction: ((dialog: DialogInterface) -> Unit)? = null

		internal var dismissAction: (() -> Unit)? = null

		internal var customView: ((container: ViewGroup) -> Unit)? = null

		internal var showAction: ((dialog: Dialog) -> Unit)? = null

		fun setPositiveAction(action: ((dialog: DialogInterface) -> Unit)?) {
			positiveAction = action
		}

		fun setNegativeAction(action: ((dialog: DialogInterface) -> Unit)?) {
			negativeAction = action
		}

		fun setCancelAction(action: ((dialog: DialogInterface) -> Unit)?) {
			cancelAction = action
		}

		fun setDismissAction(action: (() -> Unit)?) {
			dismissAction = action
		}

		fun setCustomView(view: ((container: ViewGroup) -> Unit)?) {
			customView = view
		}

		fun setShowAction(action: ((dialog: Dialog) -> Unit)?) {
			showAction = action
		}
	}

}
