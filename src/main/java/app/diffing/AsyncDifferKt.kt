/*
 * Turns an item callback into an AsyncDifferConfig through whichever factory getFactory currently
 * returns.
 */
package app.diffing

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil

fun <T> DiffUtil.ItemCallback<T>.toAsyncDiffer(): AsyncDifferConfig<T> {
  return AsyncDifferFactory.getFactory().createDiffer(this)
}
