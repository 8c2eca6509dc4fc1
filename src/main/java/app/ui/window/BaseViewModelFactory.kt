/*
 * Builds every requested ViewModel by calling the lambda and casting its result, ignoring
 * modelClass; the cast is unchecked.
 */
package app.ui.window

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BaseViewModelFactory<T>(private val creator: () -> T) : ViewModelProvider.Factory {

  @Suppress("UNCHECKED_CAST")
  override fun <V : ViewModel> create(modelClass: Class<V>): V {
    return creator() as V
  }
}
