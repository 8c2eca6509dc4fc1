/*
 * Keeps each SavedStateHandle under its string key for reuse.
 */
package androidx.lifecycle

internal class SavedStateHandlesViewModel : ViewModel() {
    val handles: MutableMap<String, SavedStateHandle> = mutableMapOf()
}
