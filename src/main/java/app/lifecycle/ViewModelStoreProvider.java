package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;

/**
 * Exposes the lifecycle owner that a provider's ViewModel observers follow.
 */
public interface ViewModelStoreProvider {
    /**
     * Returns the owner whose lifecycle this provider's observers follow (a fragment's view).
     */
    LifecycleOwner getViewLifecycleOwner();
}
