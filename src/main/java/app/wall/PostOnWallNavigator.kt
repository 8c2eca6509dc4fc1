/*
 * Opens the post-on-wall screen and relays its result. Before navigating, it registers a listener
 * for ON_POST_CHANGE on the fragment; the listener removes itself on the first result and passes
 * the GROUP_KEY string, possibly null, to onSuccess. When the fragment has no activity or no nav
 * controller, nothing navigates, but the listener stays registered.
 */
package app.wall

import androidx.fragment.app.Fragment
import androidx.fragment.app.clearFragmentResultListener
import androidx.fragment.app.setFragmentResultListener
import app.navigation.navigateSafely
import app.ui.window.findNavController2
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment

class PostOnWallNavigator {

  companion object {
    const val ON_POST_CHANGE = "on_post_change"
    const val GROUP_KEY = "group_key"
  }

  fun openPostOnWall(
    fragment: Fragment,
    data: PostOnWallFragment.Args,
    onSuccess: ((String?) -> Unit)? = null
  ) {
    // Drops any listener from an earlier call, so only this call's onSuccess receives the result.
    fragment.clearFragmentResultListener(ON_POST_CHANGE)
    fragment.setFragmentResultListener(ON_POST_CHANGE) { _, args ->
      fragment.clearFragmentResultListener(ON_POST_CHANGE)
      onSuccess?.invoke(args.getString(GROUP_KEY))
    }
    fragment.activity
      ?.findNavController2()
      ?.navigateSafely(
        R.id.action_to_postOnWallActivity,
        PostOnWallFragment.createArguments(data)
      )
  }
}
