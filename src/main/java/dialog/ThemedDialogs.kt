package dialog

import android.content.Context
import app.dialogs.createDialog
import app.dialogs.randomId
import uk.co.valroro.lib.dialog.ThemedDialog
import view.findFragmentActivity

/**
 * A themed dialog over the context's activity, whose [block] fills the builder itself (texts,
 * custom view, actions); shown by [ThemedDialog.show].
 */
fun themedDialog(context: Context, block: (ThemedDialog.Builder) -> Unit): ThemedDialog =
    context.findFragmentActivity()!!.createDialog(randomId(), block)
