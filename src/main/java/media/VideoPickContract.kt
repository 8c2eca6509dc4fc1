/*
 * Opens a system chooser for picking videos; the contract's Boolean input controls whether several
 * may be selected, and MultiplePickContract turns the result into Uris.
 */
package media

import android.content.Context
import android.content.Intent
import uk.co.valroro.cvgnation.R

class VideoPickContract : MultiplePickContract() {
    override fun createIntent(context: Context, input: Boolean): Intent {
        return createVideoIntent(context, allowMultiple = input)
    }

    /**
     * The ACTION_GET_CONTENT request is wrapped in a chooser titled by the select_video string.
     */
    fun createVideoIntent(context: Context, allowMultiple: Boolean): Intent {
        val video = Intent()
        video.type = "video/*"
        video.action = Intent.ACTION_GET_CONTENT
        video.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)

        return Intent.createChooser(video, context.getString(R.string.select_video))
    }
}
