/*
 * Wraps a Provider as a factory whose create ignores modelClass and returns the provider's
 * instance.
 */
package paywall

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

// provide ViewModel from VM provider
@Suppress("UNCHECKED_CAST")
fun <VM : ViewModel> Provider<VM>.viewModelFactory() = object : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = get() as T
}
