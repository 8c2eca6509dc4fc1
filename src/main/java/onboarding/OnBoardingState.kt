/*
 * Holds three onboarding flags that all default to false.
 */
package onboarding

data class OnBoardingState(
        val accountOnBoardingCompleted: Boolean = false,
        val walkthroughOnBoardingCompleted: Boolean = false,
        val walkthroughEnabled: Boolean = false
)
