/*
 * giphy.BaseActivity calls injectGiphyActivity once its context becomes available.
 */
package giphy

import uk.co.valroro.domain.giphy.GiphyActivity

/**
 * Implemented by the activity's component: fills the GIF picker's members.
 */
interface GiphyActivityInjector {
    fun injectGiphyActivity(activity: GiphyActivity)
}
