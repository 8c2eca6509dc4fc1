/*
 * Creates a GiphyNavigation and subscribes it to the fragment's lifecycle before returning it, so
 * callers always get an instance that is already attached.
 */
package giphy

import androidx.fragment.app.Fragment
import uk.co.valroro.domain.giphy.GiphyNavigation

/**
 * The returned navigation observes this fragment's lifecycle (it registers its launcher when the
 * fragment is created), so create it where it will live as long as the fragment: a property
 * initializer.
 */
fun Fragment.giphyNavigation(): GiphyNavigation {
    val navigation = GiphyNavigation()
    this.lifecycle.addObserver(navigation)
    return navigation
}
