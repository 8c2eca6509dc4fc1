/*
 * Static setter that stores the edit-account view factory in the editAccountViewInflator field of
 * an OnBoardingAccountFragment.
 */
package app.onboarding;

import uk.co.valroro.feature.onboarding.ui.OnBoardingAccountFragment;

public final class OnBoardingAccountFragmentInjections {

    public static void setFactory(final OnBoardingAccountFragment instance,
                                  final EditAccountView.EditAccountViewFactory editAccountViewInflator) {
        instance.editAccountViewInflator = editAccountViewInflator;
    }
}
