/*
 * Empty-list row holder that adds nothing to its base; the adapter builds it reflectively through
 * its (View, listener) constructor.
 */
package app.list

import android.view.View
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

class EmptyListViewHolder<T : WithEntityId>(private val root: View, listener: (T, Int) -> Unit) :
    BaseEndlessListViewHolder<T>(root, listener)
