/*
 * Defines the contract that carries out parsed deep-link arguments through a given navigation. It
 * also supplies two provider modules that build the same DeepLinkExecutorImpl, one around an
 * activity and its activity navigation, the other around a fragment and its fragment navigation.
 * The runtime-retained annotations mark which of the two a consumer asks for, as ButtonNavigation
 * does with FragmentScoped.
 */
package uk.co.valroro.disciple.core.deeplink

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.onboarding.activityNavigation
import app.onboarding.fragmentNavigation
import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository
import uk.co.valroro.disciple.core.service.members.MembersService
import uk.co.valroro.disciple.core.service.posts.PostsService

interface DeepLinkExecutor {

    companion object {
        const val TAB_MESSAGES = 0
        const val TAB_REQUESTS = 2
    }

    class ActivityModule {
        @ActivityScoped
        fun provide(
            fragmentActivity: FragmentActivity,
            tab: Int,
            postsService: PostsService,
            membersService: MembersService,
            analyticsRepository: AnalyticsRepository,
            deepLinkArgumentsFactory: DeepLinkArgumentsFactory
        ): DeepLinkExecutor =
            DeepLinkExecutorImpl(
                tab,
                postsService,
                membersService,
                analyticsRepository,
                deepLinkArgumentsFactory,
                fragmentActivity.activityNavigation(),
                fragmentActivity
            )
    }

    class FragmentModule {
        @FragmentScoped
        fun provide(
            fragment: Fragment,
            tab: Int,
            postsService: PostsService,
            membersService: MembersService,
            analyticsRepository: AnalyticsRepository,
            deepLinkArgumentsFactory: DeepLinkArgumentsFactory
        ): DeepLinkExecutor =
            DeepLinkExecutorImpl(
                tab,
                postsService,
                membersService,
                analyticsRepository,
                deepLinkArgumentsFactory,
                fragment.fragmentNavigation(),
                fragment
            )
    }

    /**
     * Marks the executor built around an activity; ActivityModule's provider carries it.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ActivityScoped

    @Retention(AnnotationRetention.RUNTIME)
    annotation class FragmentScoped

    /**
     * ButtonNavigation calls this with isDeepLink set to false for button taps.
     */
    fun execute(
        navigation: DeepLinkNavigation,
        isDeepLink: Boolean,
        deepLink: DeepLinkArguments
    )
}
