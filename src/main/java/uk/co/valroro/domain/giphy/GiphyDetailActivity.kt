/*
 * Shows one chosen GIF enlarged over a transparent window, using the GifResult passed under
 * "GIPHY_PARCELABLE". Tapping the image goes back without a result. Tapping the next button, which
 * fades in, returns the same GifResult under the same key with RESULT_OK, which GiphyActivity then
 * forwards.
 */
package uk.co.valroro.domain.giphy

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import view.onClick as bindClick
import dagger.hilt.android.AndroidEntryPoint
import app.injection.BaseActivity as BaseDetailActivity
import app.image.ImageLoader
import androidx.core.view.ViewCompat
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

@AndroidEntryPoint
class GiphyDetailActivity : BaseDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent background lets the previous screen show through behind the enlarged image
        // during the transition.
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.activity_giphy_detail)

        val intent = intent
        // API 33 and later use the typed getter; older versions use the deprecated untyped one.
        val gauge = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("GIPHY_PARCELABLE", GifResult::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableExtra<GifResult>("GIPHY_PARCELABLE")
        }
        // Without the extra, checkNotNull throws IllegalStateException with this message, and the
        // activity does not get past onCreate.
        checkNotNull(gauge) { "GifSet not passed".toString() }
        showGif(gauge)
    }

    private fun showGif(gif: GifResult) {
        val nextButton = findViewById<Button>(R.id.next_button)!!
        // The button fades up to full opacity over 500 ms, starting after a 500 ms delay.
        ViewCompat.animate(nextButton).alpha(1f).setDuration(500).setStartDelay(500).start()

        val preview = findViewById<ImageView>(R.id.zoomed_image)!!
        // A GIF with no image URL is passed on as an empty string.
        ImageLoader.loadUrl(preview, gif.image ?: "")
        preview.bindClick { onBackPressedDispatcher.onBackPressed() }
        nextButton.bindClick {
            val intent = Intent()
            intent.putExtra("GIPHY_PARCELABLE", gif)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
