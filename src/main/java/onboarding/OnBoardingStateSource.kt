package onboarding

import uk.co.valroro.feature.onboarding.data.NetworkGetOnBoardingState
import io.reactivex.Single

/**
 * A source is a function with no arguments that yields a Single of the onboarding state.
 */
interface OnBoardingStateSource : () -> Single<OnBoardingState> {

    object OnBoardingStateSourceFactory {
        /**
         * The network implementation is returned as is; nothing wraps it.
         */
        fun provide(impl: NetworkGetOnBoardingState): OnBoardingStateSource = impl
    }
}
