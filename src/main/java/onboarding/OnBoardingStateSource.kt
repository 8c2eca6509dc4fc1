package onboarding

import fe.u_2
import uk.co.valroro.feature.onboarding.data.NetworkGetOnBoardingState

/**
 * A source is a function with no arguments that yields a u_2 of the onboarding state.
 */
interface OnBoardingStateSource : () -> u_2<OnBoardingState> {

    object OnBoardingStateSourceFactory {
        /**
         * The network implementation is returned as is; nothing wraps it.
         */
        fun provide(impl: NetworkGetOnBoardingState): OnBoardingStateSource = impl
    }
}
