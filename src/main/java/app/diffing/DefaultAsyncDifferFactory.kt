/*
 * Builds an AsyncDifferConfig from the callback alone, so the builder's default background
 * executor does the diffing.
 */
package app.diffing

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil

object DefaultAsyncDifferFactory : AsyncDifferFactory {
    override fun <T> createDiffer(diffCallback: DiffUtil.ItemCallback<T>): AsyncDifferConfig<T> {
        return AsyncDifferConfig.Builder<T>(diffCallback).build()
    }
}
