package app.lifecycle;

import androidx.lifecycle.n_2;

/**
 * Exposes a ViewModel store to whoever needs one.
 */
public interface ViewModelStoreProvider {
    /**
     * Returns the store that holds this provider's ViewModels.
     */
    n_2 getViewModelStore();
}
