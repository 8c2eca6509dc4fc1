package app.lifecycle;

import androidx.lifecycle.ViewModelStore;

/**
 * Exposes a ViewModel store to whoever needs one.
 */
public interface ViewModelStoreProvider {
    /**
     * Returns the store that holds this provider's ViewModels.
     */
    ViewModelStore getViewModelStore();
}
