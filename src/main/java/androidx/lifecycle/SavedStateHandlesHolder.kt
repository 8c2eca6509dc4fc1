/*
 * Supplies the saved state of the SavedStateHandle objects from handlesProvider to the
 * SavedStateRegistry, and hands their restored bundles back one key at a time. restoreIfNeeded
 * reads the whole restored bundle once, under a fixed key. consumeRestoredState takes entries out
 * of that bundle. saveState merges any entries not yet taken with fresh ones and clears the
 * restored flag.
 */
package androidx.lifecycle

import android.os.Bundle
import androidx.annotation.MainThread
import t3.SavedStateRegistry

/**
 * Provides the saved state of the [SavedStateHandle]s held by
 * [SavedStateHandlesViewModel] to the [SavedStateRegistry].
 */
internal class SavedStateHandlesHolder(
  private val savedStateRegistry: SavedStateRegistry,
  viewModelStoreOwner: ViewModelStoreOwner
) : SavedStateRegistry.SavedStateProvider {
  val handlesProvider by lazy { SavedStateHandleSupport.getHandles(viewModelStoreOwner) }

  @MainThread
  override fun saveState(): Bundle {
    val res = Bundle()
    savedState?.let {
      res.putAll(it)
    }
    handlesProvider.handles.forEach { (key, value) ->
      val state = value.savedStateProvider().saveState()
      // Handles that return Bundle.EMPTY add no entry to the saved bundle.
      if (state != Bundle.EMPTY) {
        res.putBundle(key, state)
      }
    }
    wasRestored = false
    return res
  }

  @MainThread
  fun consumeRestoredState(key: String): Bundle? {
    restoreIfNeeded()
    val state = savedState?.getBundle(key)
    savedState?.remove(key)
    // Dropping the emptied bundle lets saveState skip the putAll step.
    if (savedState?.isEmpty == true) {
      savedState = null
    }
    return state
  }

  @MainThread
  fun restoreIfNeeded() {
    if (wasRestored) {
      return
    }

    savedState = savedStateRegistry.consumeRestoredStateForKey(
      "androidx.lifecycle.internal.SavedStateHandlesProvider"
    )

    wasRestored = true

    // force internal holder class to initialize
    handlesProvider
  }

  private var wasRestored = false
  private var savedState: Bundle? = null
}
