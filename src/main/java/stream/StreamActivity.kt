package stream

import uk.co.valroro.activity.BaseActionBarActivity

/**
 * A BaseActionBarActivity told when a live stream is switched on or off.
 */
abstract class StreamActivity : BaseActionBarActivity() {

    abstract fun onStreamUpdated(enabled: Boolean, streamId: String, reason: String?)
}
