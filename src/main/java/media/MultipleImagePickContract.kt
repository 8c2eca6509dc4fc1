/*
 * Sends the same request as ImagePickContract, except that EXTRA_ALLOW_MULTIPLE is always true and
 * the chooser uses the select_images title.
 */
package media

import android.content.Context
import android.content.Intent
import uk.co.valroro.cvgnation.R

class MultipleImagePickContract : MultiplePickContract() {
    /**
     * Always lets the user select several images; the Boolean input is not read.
     */
    override fun createIntent(context: Context, input: Boolean): Intent {
        val images = Intent()
        images.type = "image/*"
        images.action = Intent.ACTION_GET_CONTENT
        images.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        // Parsing the result is left to MultiplePickContract.
        return Intent.createChooser(images, context.getString(R.string.select_images))
    }
}
