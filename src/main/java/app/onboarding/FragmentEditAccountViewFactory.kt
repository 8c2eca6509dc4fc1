/*
 * Creates OnBoardingEditAccountView instances for one fragment, sharing a single image picker and
 * binding each view to the fragment's view lifecycle.
 */
package app.onboarding

import androidx.fragment.app.Fragment
import media.pickMultipleImages
import uk.co.valroro.domain.account.OnBoardingEditAccountView

class FragmentEditAccountViewFactory(
    private val fragment: Fragment,
) : EditAccountView.EditAccountViewFactory {

    private val pickMedia = fragment.pickMultipleImages()

    override fun create(id: Int): EditAccountView =
        OnBoardingEditAccountView(
            containerId = id,
            fragment = fragment,
            pickImages = pickMedia,
        ).also {
            // viewLifecycleOwner throws while the fragment has no view, so create must run only
            // after the view exists.
            fragment
                .viewLifecycleOwner
                .lifecycle
                .addObserver(it)
        }
}
