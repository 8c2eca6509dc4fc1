package onboarding

import uk.co.valroro.feature.onboarding.data.NetworkGetOnBoardingState
import io.reactivex.Single as u_2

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
