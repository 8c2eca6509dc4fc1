/*
 * Assembles the posts repository from its services and two converters. Nothing is cached: each
 * postsRepository call builds new converters and a new repository. The required-subscription
 * mapper and the paywall supplier pass through unchanged, and the Application is used only to
 * choose image versions.
 */
package app.di

import android.app.Application
import app.billing.PurchaseSupplier
import app.image.ImageLoader
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.repository.posts.PostUploadedRepository
import uk.co.valroro.disciple.core.repository.posts.PostUploadedRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.PostsRepository
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.converters.PostsConverter
import uk.co.valroro.disciple.core.repository.posts.converters.WallPostConverter
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.disciple.core.service.upload.UploadService
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper

class PostsModule {

    /**
     * The Application goes to the image-version lambda only; every other parameter is handed to
     * the repository in constructor order.
     */
    fun postsRepository(
            postsService: PostsService,
            app: Application,
            uploadService: UploadService,
            postsRepositoryV2: PostsRepositoryV2,
            postUploadedRepository: PostUploadedRepository,
            uploadedRepositoryV2: PostUploadedRepositoryV2,
            discipleEventBus: DiscipleEventBus,
            getPaywall: PurchaseSupplier,
            getRequiredSubscription: SubscriptionPlanMapper
    ): PostsRepository {
        // Image choice needs the Application, so it is bound here in a lambda and the converter
        // only passes versions and height.
        val wallPostConverter = WallPostConverter(
                getRequiredSubscription,
                { imageVersions, height ->
                    ImageLoader.selectVersionForHeight(
                            app, imageVersions, height
                    )
                }
        )
        // Both converters share the same SubscriptionPlanMapper, so wall posts and plain posts
        // resolve required plans the same way.
        val postConverter = PostsConverter(getRequiredSubscription)
        // Argument order must match the PostsRepository constructor; several parameters share
        // similar types, so a swap may still compile.
        return PostsRepository(
                postsService,
                uploadService,
                postsRepositoryV2,
                postUploadedRepository,
                uploadedRepositoryV2,
                discipleEventBus,
                getPaywall,
                wallPostConverter,
                postConverter
        )
    }

}
