/*
 * Forwards each back press this callback receives to the fragment's requestBack; it starts
 * enabled.
 */
package uk.co.valroro.domain.wall.addpost

import androidx.activity.OnBackPressedCallback

internal class BackPressCallback(private val fragment: PostOnWallFragment) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        fragment.requestBack()
    }
}
