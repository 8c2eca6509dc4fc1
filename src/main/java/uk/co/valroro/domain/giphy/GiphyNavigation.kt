package uk.co.valroro.domain.giphy

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

/**
 * Connects a Fragment to GiphyActivity's result. It must observe the fragment's lifecycle so that
 * ON_CREATE registers the launcher. Each setResultListener call stores its callback and starts the
 * picker, and the picked GifResult, or null, is passed to the latest callback.
 */
class GiphyNavigation : LifecycleEventObserver {
    private var resultListener: ((GifResult?) -> Unit)? = null
    private var activityLauncher: ActivityResultLauncher<Unit>? = null

    fun setResultListener(onResult: (GifResult?) -> Unit) {
        this.resultListener = onResult
        // Before ON_CREATE has registered the launcher, this call only stores the listener and
        // launches nothing.
        activityLauncher?.launch(Unit)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Registration happens during creation because the AndroidX result API requires it before
        // the fragment starts; other lifecycle owners are ignored.
        if (event == Lifecycle.Event.ON_CREATE && source is Fragment) {
            activityLauncher = source.registerForActivityResult(GiphyActivity.GifResultContract()) {
                resultListener?.invoke(it)
            }
        }
    }
}
