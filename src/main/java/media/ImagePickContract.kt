/*
 * Builds a GET_CONTENT request for any image type, wrapped in a chooser titled select_image; the
 * caller's Boolean becomes EXTRA_ALLOW_MULTIPLE.
 */
package media

import android.content.Context
import android.content.Intent
import uk.co.valroro.cvgnation.R

class ImagePickContract : MultiplePickContract() {
    /**
     * The Boolean input chooses between a single pick and a multiple pick.
     */
    override fun createIntent(context: Context, input: Boolean): Intent {
        val image = Intent()
        image.type = "image/*"
        image.action = Intent.ACTION_GET_CONTENT
        image.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input)
        // createChooser shows the system chooser every time, even when the user has set a default
        // app for this request.
        return Intent.createChooser(image, context.getString(R.string.select_image))
    }
}
