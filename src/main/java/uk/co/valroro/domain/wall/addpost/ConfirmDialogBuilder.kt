/*
 * Fills a DialogBuilder with a confirmation: the positive button calls the fragment's
 * dispatchBackPress, the negative one enables its back-press callback, and DialogConfigurer stops
 * the dialog from being cancelled.
 */
package uk.co.valroro.domain.wall.addpost

import java.util.concurrent.atomic.AtomicReference
import app.dialogs.DialogBuilder
import uk.co.valroro.cvgnation.R

// The title is read from a shared reference at build time
internal class ConfirmDialogBuilder(private val title: AtomicReference<String>, private val message: String, private val fragment: PostOnWallFragment) : (DialogBuilder) -> Unit {

    override fun invoke(builder: DialogBuilder) = builder.run {
        // Because the reference is read on each invoke, a title set after construction still
        // applies.
        setTitle(this@ConfirmDialogBuilder.title.get())
        setMessage(message)
        setPositiveButton(fragment.getString(R.string.yes_button))
        setNegativeButton(fragment.getString(R.string.no_button))
        setPositiveClickListener(PositiveClickListener(fragment))
        setNegativeClickListener(NegativeClickListener(fragment))
        configure(DialogConfigurer)
        Unit
    }
}
