/*
 * Keys for the disposable containers kept by ScopedDisposables.
 */
package app.lifecycle

enum class ViewModelScope { CREATE, VIEW }
