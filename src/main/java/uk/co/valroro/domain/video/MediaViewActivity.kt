/*
 * MediaViewActivity hosts the media viewer fragment full-screen. start packs the item list and
 * start position into a "fragment_args" bundle on the intent. onCreate hands that bundle to a new
 * retained viewer fragment.
 */
package uk.co.valroro.domain.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.mediaviewer.BaseMediaViewActivity
import app.mediaviewer.MediaViewerFragment

class MediaViewActivity: BaseMediaViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is only added on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            // Launching without the extra fails fast with IllegalArgumentException.
            val fragmentArgs = intent.getBundleExtra("fragment_args")
                    ?: throw IllegalArgumentException("Activity should be created with fragment_args")
            MediaViewerFragment.RetainedViewerFragment()
                    .apply {
                        arguments = fragmentArgs
                    }
                    .let {
                        supportFragmentManager.beginTransaction()
                                .replace(android.R.id.content, it)
                                .commit()
                    }
        }
    }

    companion object {
        fun start(activity: Activity, items: List<MediaItem>, position: Int) {
            activity.startActivity(
                    Intent(activity, MediaViewActivity::class.java)
                            .putExtra(
                                    "fragment_args",
                                    MediaViewerFragment.createArguments(items, position)
                            )
            )
        }
    }
}
