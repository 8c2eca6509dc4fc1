/*
 * ProgressLikeButton is a like-button container that swaps between a spinner and its normal image
 * and label. The child views exist only after onFinishInflate, so setLoading must not be called
 * before then.
 */
package uk.co.valroro.domain.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import uk.co.valroro.cvgnation.R

class ProgressLikeButton constructor(
    context: Context,
    attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private lateinit var progressBar: ProgressBar
    private lateinit var imageView: View
    private lateinit var textView: View

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout is inflated into this view itself, and the three lateinit fields are looked
        // up from it.
        View.inflate(context, R.layout.progress_like_button, this)

        progressBar = findViewById(R.id.like_progress)!!
        imageView = findViewById(R.id.like_btn_img)!!
        textView = findViewById(R.id.like_text)!!
    }

    /**
     * Shows the progress bar while loading and hides it otherwise; the image and text always take
     * the opposite state.
     */
    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        imageView.visibility = if (!loading) View.VISIBLE else View.GONE
        textView.visibility = if (loading) View.GONE else View.VISIBLE
    }
}
