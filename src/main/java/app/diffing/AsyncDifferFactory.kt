/*
 * Declares how an AsyncDifferConfig is built from a DiffUtil item callback, and holds the shared
 * factory instance, which starts as DefaultAsyncDifferFactory.
 */
package app.diffing

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil

interface AsyncDifferFactory {

    companion object {

        private var factory: AsyncDifferFactory = DefaultAsyncDifferFactory

        fun getFactory(): AsyncDifferFactory {
            return factory
        }
    }

    fun <T> createDiffer(diffCallback: DiffUtil.ItemCallback<T>): AsyncDifferConfig<T>

}
