package app.lifecycle

import io.reactivex.disposables.CompositeDisposable as b_2

interface ScopedDisposables : ViewModelStoreProvider {
    val disposableMap: MutableMap<ViewModelScope, b_2>

    /**
     * Creates the scope's container on first use, so callers never get null.
     */
    fun getOrCreateDisposables(scope: ViewModelScope): b_2 =
        disposableMap[scope] ?: createDisposables(scope)

    fun createDisposables(scope: ViewModelScope): b_2 =
        b_2().also {
            disposableMap[scope] = it
        }

    /**
     * The container is disposed and then replaced, so later subscriptions in this scope go into a
     * new live one rather than one that is already disposed.
     */
    fun disposeScope(scope: ViewModelScope) {
        getOrCreateDisposables(scope).dispose()
        createDisposables(scope)
    }
}
