/*
 * Keeps one CompositeDisposable per ViewModelScope in disposableMap and creates it on first use.
 */
package app.lifecycle

import io.reactivex.disposables.CompositeDisposable

interface ScopedDisposables : ViewModelStoreProvider {
    val disposableMap: MutableMap<ViewModelScope, CompositeDisposable>

    fun getOrCreateDisposables(scope: ViewModelScope): CompositeDisposable =
        disposableMap[scope] ?: createDisposables(scope)

    fun createDisposables(scope: ViewModelScope): CompositeDisposable =
        CompositeDisposable().also {
            disposableMap[scope] = it
        }

    fun disposeScope(scope: ViewModelScope) {
        getOrCreateDisposables(scope).dispose()
        // A disposed CompositeDisposable disposes anything added later, so a fresh one replaces
        // it.
        createDisposables(scope)
    }
}
