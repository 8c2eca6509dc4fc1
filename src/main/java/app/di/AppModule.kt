/*
 * Builds the app's object graph by hand: each method returns one dependency made from the ones
 * passed in, and the class keeps no state between calls, so every call yields a new object. Most
 * services follow one path: a Retrofit instance is turned into a generated endpoint interface, an
 * adapter wraps it to implement the core service type, and repositories then take those services.
 * The Gson method registers the custom JSON adapters. The PubNub methods build the realtime client
 * from keys held by the app and PubNub repositories. Callers must create dependencies before the
 * methods that need them, for example a service before its repository.
 */
package app.di

import account.service.AccountServiceImpl
import android.app.Application
import app.billing.PurchaseSupplier
import app.conversation.RetrofitConversationService
import app.messaging.PubNubFactory
import app.messaging.PubNubMessagingService
import app.messaging.RetrofitChatService
import app.rallavik.RetrofitRallavikService
import app.preferences.LocalDataStorageImpl
import app.settings.impl.RetrofitSettingsService
import app.stickers.RetrofitStickersService
import app.upload.UploadServiceImpl
import article.RetrofitArticleService
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.UserId
import solmeria.impl.RetrofitSolmeRiaService
import gcm.RetrofitGcmService
import giphy.GiphyServiceImpl
import haptics.HapticEngine
import haptics.HapticEngineImpl
import hashtags.RetrofitHashtagsService
import java.util.UUID
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.members2.RetrofitMembersService
import music.MusicServiceImpl
import posts.client.AwsUploader as AccountActions
import posts.client.RetrofitPostsService
import pubnub.RetrofitPubNubService
import retrofit2.Retrofit
import timber.log.Timber
import java.net.URI
import upload.s3.S3Uploader
import uk.co.valroro.application.ArchiveItemsDtoInOut
import uk.co.valroro.application.JsonConfigurationIN
import uk.co.valroro.disciple.backend.service.account.AccountServiceRetrofit
import uk.co.valroro.disciple.backend.service.article.ArticleServiceRetrofit
import uk.co.valroro.disciple.backend.service.conversation.ConversationServiceRetrofit
import uk.co.valroro.disciple.backend.service.solmeria.SolmeRiaServiceRetrofit
import uk.co.valroro.disciple.backend.service.gcm.GcmServiceRetrofit
import uk.co.valroro.disciple.backend.service.giphy.GiphyServiceRetrofit
import uk.co.valroro.disciple.backend.service.hashtags.HashtagsServiceRetrofit
import uk.co.valroro.disciple.backend.service.members.MembersServiceRetrofit
import uk.co.valroro.disciple.backend.service.messaging.ChatServiceRetrofit
import uk.co.valroro.disciple.backend.service.music.MusicServiceRetrofit
import uk.co.valroro.disciple.backend.service.posts.PostsServiceRetrofit
import uk.co.valroro.disciple.backend.service.rallavik.RallavikServiceRetrofit
import uk.co.valroro.disciple.backend.service.pubnub.PubNubServiceRetrofit
import uk.co.valroro.disciple.backend.service.settings.SettingsServiceRetrofit
import uk.co.valroro.disciple.backend.service.stickers.StickersServiceRetrofit
import uk.co.valroro.disciple.backend.service.upload.UploadServiceRetrofit
import uk.co.valroro.disciple.core.deeplink.UnreadPostCounts
import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepository
import uk.co.valroro.disciple.core.repository.account.AccountNotificationsRepositoryImpl
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.article.ArticleRepository
import uk.co.valroro.disciple.core.repository.article.ArticleRepositoryImpl
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryV2
import uk.co.valroro.disciple.core.repository.comments.model.CommentsRepositoryV2Impl
import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepository
import uk.co.valroro.disciple.core.repository.conversation.ConversationsRepositoryImpl
import uk.co.valroro.disciple.core.repository.friendaccount.FriendRequestsRepository
import uk.co.valroro.disciple.core.repository.solmeria.SolmeRiaRepository
import uk.co.valroro.disciple.core.repository.solmeria.SolmeRiaRepositoryImpl
import uk.co.valroro.disciple.core.repository.gcm.GcmRepository
import uk.co.valroro.disciple.core.repository.gcm.GcmRepositoryImpl
import uk.co.valroro.disciple.core.repository.giphy.GiphyRepository
import uk.co.valroro.disciple.core.repository.giphy.GiphyRepositoryImpl
import uk.co.valroro.disciple.core.repository.hashtags.HashtagsRepository
import uk.co.valroro.disciple.core.repository.hashtags.HashtagsRepositoryImpl
import uk.co.valroro.disciple.core.repository.members.MembersRepository
import uk.co.valroro.disciple.core.repository.members.MembersRepositoryImpl
import uk.co.valroro.disciple.core.repository.mentions.MentionsRepository
import uk.co.valroro.disciple.core.repository.mentions.MentionsRepositoryImpl
import uk.co.valroro.disciple.core.repository.music.MusicRepository
import uk.co.valroro.disciple.core.repository.music.MusicRepositoryImpl
import uk.co.valroro.disciple.core.repository.posts.PostUploadedRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2
import uk.co.valroro.disciple.core.repository.posts.PostsRepositoryV2Impl
import uk.co.valroro.disciple.core.repository.posts.cache.PostsV2Cache
import uk.co.valroro.disciple.core.repository.posts.converters.PostsConverter
import uk.co.valroro.disciple.core.repository.posts.converters.WallPostConverter
import uk.co.valroro.disciple.core.repository.pubnub.PubNubRepository
import uk.co.valroro.disciple.core.repository.pubnub.PubNubRepositoryImpl
import uk.co.valroro.disciple.core.repository.startup.StartupRepository
import uk.co.valroro.disciple.core.repository.stickers.StickersRepository
import uk.co.valroro.disciple.core.repository.stickers.StickersRepositoryImpl
import uk.co.valroro.disciple.core.service.account.AccountService
import uk.co.valroro.disciple.core.service.article.ArticleService
import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto
import uk.co.valroro.disciple.core.service.conversation.ConversationService
import uk.co.valroro.disciple.core.service.datastore.LocalDataStorage
import uk.co.valroro.disciple.core.service.solmeria.SolmeRiaService
import uk.co.valroro.disciple.core.service.gcm.GcmService
import uk.co.valroro.disciple.core.service.giphy.GiphyService
import uk.co.valroro.disciple.core.service.hashtag.HashtagsService
import uk.co.valroro.disciple.core.service.members.MembersService
import uk.co.valroro.disciple.core.service.messaging.ChatService
import uk.co.valroro.disciple.core.service.messaging.MessagingService2
import uk.co.valroro.disciple.core.service.music.MusicService
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.disciple.core.service.rallavik.RallavikService
import uk.co.valroro.disciple.core.service.pubnub.PubNubService
import uk.co.valroro.disciple.core.service.settings.SettingsService
import uk.co.valroro.disciple.core.service.stickers.StickersService
import uk.co.valroro.disciple.core.service.upload.UploadService
import uk.co.valroro.feature.paywall.data.SubscriptionPlanMapper

/**
 * Has no fields; the companion holds only the system property name read while configuring PubNub.
 */
class AppModule {

    companion object {
        /** The PubNub network's address (`scheme://host:port`); PubNub's own origin when unset. */
        const val PUBNUB_URL_PROPERTY = "cvgnation.pubnubUrl"
    }

    /**
     * Builds a PubNub client from the current keys and account. The subscribe key comes from the
     * app's PubNub config, the publish key from the PubNub repository and the user id from the
     * latest account. Every value is read at call time, and a missing key becomes an empty string
     * rather than an error.
     */
    fun createPubNub(
        appRepository: AppRepository,
        pubNubRepository : PubNubRepository,
        accountRepository: AccountRepository,
    ): PubNub {

        // The nested pubnub entry may be null, which the check below handles by leaving the
        // subscribe key empty.
        val pubNubDto = appRepository.appPubNub().pubnub
        var publisherKey = pubNubRepository.latestPubNubKey()
        // A null latest key leaves the publish key as an empty string, so setPublishKey below
        // always receives a String.
        if(publisherKey==null)
            publisherKey = ""
        var subscriberKey = ""
        if(pubNubDto!=null)
            subscriberKey = pubNubDto.subscribeKey ?: ""
        // Without a signed-in account a random user id is used
        var userId = accountRepository.latestUserInstance()?.id
        if(userId==null)
            // A fresh UUID is drawn on each call, so two clients built while signed out get
            // different user ids.
            userId = UUID.randomUUID().toString()

        Timber.d( "MessagingPubnub SUBSCRIBER KEY: " + subscriberKey)
        Timber.d( "MessagingPubnub PUBLISHER  KEY: " + publisherKey)

        // PNConfiguration takes the user id at construction; the keys and options are then set on
        // it before the client is built.
        val config = PNConfiguration(UserId(userId)).apply {
            setSubscribeKey(subscriberKey)
            setPublishKey(publisherKey)
            // Presence timeout in seconds: PubNub treats the user as gone when no heartbeat
            // arrives within 20 seconds.
            setPresenceTimeout(20)
            // The default origin is replaced only when the system property is set, and URI parsing
            // throws on a malformed value, which fails the whole build. The origin takes the URI's
            // authority (host and port), and TLS is on only for the exact scheme https. For
            // example, a value with scheme http and port 8080 sends plain traffic to host:8080.
            System.getProperty(PUBNUB_URL_PROPERTY)?.let { URI(it) }?.let {
                setOrigin(it.authority)
                setSecure(it.scheme == "https")
            }
        }
        // Every call returns a new client; nothing here caches or shuts down an earlier one.
        return PubNub(config)
    }


    fun musicRepository (musicService: MusicService): MusicRepository =
        MusicRepositoryImpl (musicService)


    fun musicService (retrofit: Retrofit): MusicService =
        MusicServiceImpl(MusicServiceRetrofit.createService(retrofit))


    /**
     * Each call returns a new instance.
     */
    fun postsV2Cache (): PostsV2Cache =
        PostsV2Cache()


    /**
     * Assembles the posts repository with two converters that share the same
     * SubscriptionPlanMapper. Only the wall post converter also gets an image mapper, which picks
     * image versions by height using the Application.
     */
    fun postsRepository(
        app: Application,
        postsService: PostsService,
        postsV2Cache: PostsV2Cache,
        postUploadedRepositoryV2: PostUploadedRepositoryV2,
        discipleEventBus: DiscipleEventBus,
        getPaywall: PurchaseSupplier,
        getRequiredSubscription: SubscriptionPlanMapper,
        friendRequestsRepository: FriendRequestsRepository
    ): PostsRepositoryV2 {
        // Arguments are positional and follow the constructor's order, not this method's parameter
        // order: here the event bus comes before the uploaded-posts repository.
        return PostsRepositoryV2Impl(
            postsService,
            postsV2Cache,
            discipleEventBus,
            postUploadedRepositoryV2,
            getPaywall,
            WallPostConverter(getRequiredSubscription, PostImageMapper(app)),
            PostsConverter(getRequiredSubscription),
            friendRequestsRepository
        )
    }


    fun postsService (retrofit: Retrofit): PostsService =
        RetrofitPostsService(PostsServiceRetrofit.createService(retrofit))


    fun rallavikService (retrofit: Retrofit): RallavikService =
        RetrofitRallavikService(RallavikServiceRetrofit.createService(retrofit))


    fun pubNubRepository (
        pubNubService : PubNubService
    ) : PubNubRepository =
        PubNubRepositoryImpl (
            pubNubService
        )


    fun pubNubService (retrofit: Retrofit) : PubNubService =
        RetrofitPubNubService(PubNubServiceRetrofit.createService(retrofit))


    /**
     * Unlike the other Retrofit-backed services, this one also receives the Application.
     */
    fun settingsService (app: Application, retrofit: Retrofit): SettingsService =
        RetrofitSettingsService(app, SettingsServiceRetrofit.createService(retrofit))


    fun stickersRepository (stickersService: StickersService): StickersRepository =
        StickersRepositoryImpl (stickersService)


    fun stickersService (retrofit: Retrofit) : StickersService =
        RetrofitStickersService(StickersServiceRetrofit.createService(retrofit))


    /**
     * The uploader parameter is typed by the import alias AccountActions, which names
     * posts.client.AwsUploader. The service gets it alongside the generated upload endpoint.
     */
    fun uploadService (retrofit: Retrofit, awsUploader: AccountActions) : UploadService =
        UploadServiceImpl(awsUploader, UploadServiceRetrofit.createService(retrofit))


    /**
     * Registers the three custom adapters on the builder passed in, then creates the Gson.
     * GsonBuilder's methods change that builder in place, so the caller's builder keeps these
     * adapters afterwards.
     */
    fun gson(gsonBuilder: GsonBuilder) : Gson = gsonBuilder
        .registerTypeAdapter(MusicArchiveItemsDto::class.java, ArchiveItemsDtoInOut())
        .registerTypeAdapter(UnreadPostCounts::class.java, UnreadPostCounts.Companion.UnreadPostsCountsInOut())
        .registerTypeAdapter(JsonConfigurationDto::class.java, JsonConfigurationIN())
        .create()


    fun hashtagsRepository (hashtagsService: HashtagsService): HashtagsRepository =
        HashtagsRepositoryImpl(hashtagsService)


    /**
     * Wraps createPubNub in a PubNubFactory, so building the client waits until the factory is
     * invoked. The keys and user id are then read at that moment, not when the module wires the
     * graph, and each invocation yields a separate PubNub instance.
     */
    fun pubNubFactory(
        appRepository: AppRepository,
        pubNubRepository : PubNubRepository,
        accountRepository: AccountRepository,
    ) : PubNubFactory =
        PubNubFactory {
            createPubNub(appRepository, pubNubRepository, accountRepository)
        }


    /**
     * S3Uploader is returned under the aliased type AccountActions, the same type uploadService
     * expects.
     */
    fun awsUploader (app: Application) : AccountActions =
        S3Uploader(app)


    /**
     * The constructor call is positional and swaps the app and startup repositories relative to
     * this method's parameters, so the order must match AccountNotificationsRepositoryImpl.
     */
    fun accountNotificationsRepository(
        messagingService: MessagingService2,
        gson: Gson,
        startupRepository: StartupRepository,
        appRepository: AppRepository
    ): AccountNotificationsRepository =
        AccountNotificationsRepositoryImpl (messagingService, gson, appRepository, startupRepository)


    /**
     * Account, article, conversation and several later services build their generated interface
     * with create, while music, posts and others use createService; both take the same Retrofit.
     */
    fun accountService (retrofit: Retrofit): AccountService =
        AccountServiceImpl(AccountServiceRetrofit.create(retrofit))


    fun articleRepository (articleService: ArticleService): ArticleRepository =
        ArticleRepositoryImpl(articleService)


    fun articleService (retrofit: Retrofit): ArticleService =
        RetrofitArticleService(ArticleServiceRetrofit.create(retrofit))


    fun chatService (retrofit: Retrofit) : ChatService =
        RetrofitChatService(ChatServiceRetrofit.createService(retrofit))


    /**
     * Needs the posts repository and upload service built first, and takes the Retrofit itself
     * rather than a service wrapper. CommentImageMapper gives comment images the same height-based
     * version choice that posts use.
     */
    fun commentsRepository (
        app: Application,
        discipleEventBus: DiscipleEventBus,
        postsRepositoryV2: PostsRepositoryV2,
        uploadService: UploadService,
        retrofit: Retrofit,
        messagingService2: MessagingService2,
        appRepository: AppRepository,
        friendRequestsRepository: FriendRequestsRepository
    ): CommentsRepositoryV2 = CommentsRepositoryV2Impl(
            discipleEventBus,
            uploadService,
            postsRepositoryV2,
            messagingService2,
            appRepository,
            retrofit,
            friendRequestsRepository,
            CommentImageMapper(app)
    )


    fun conversationsRepository (
        conversationService: ConversationService
    ): ConversationsRepository =
        ConversationsRepositoryImpl(conversationService)


    fun conversationService (retrofit: Retrofit) : ConversationService =
        RetrofitConversationService(ConversationServiceRetrofit.create(retrofit))


    fun solmeRiaRepository (solmeRiaService: SolmeRiaService): SolmeRiaRepository =
        SolmeRiaRepositoryImpl (solmeRiaService)


    fun solmeRiaService (retrofit: Retrofit) : SolmeRiaService =
        RetrofitSolmeRiaService(SolmeRiaServiceRetrofit.create(retrofit))


    fun gcmRepository(gcmService: GcmService): GcmRepository = GcmRepositoryImpl(gcmService)


    fun gcmService(retrofit: Retrofit): GcmService =
        RetrofitGcmService(GcmServiceRetrofit.create(retrofit))


    fun giphyRepository (giphyService: GiphyService): GiphyRepository =
        GiphyRepositoryImpl(giphyService)


    fun giphyService (retrofit: Retrofit): GiphyService =
        GiphyServiceImpl(GiphyServiceRetrofit.create(retrofit))


    fun hashtagsService (retrofit: Retrofit): HashtagsService =
        RetrofitHashtagsService(HashtagsServiceRetrofit.create(retrofit))


    fun localDataStorage(app: Application) : LocalDataStorage =
        LocalDataStorageImpl(app)


    fun membersRepository (membersService: MembersService): MembersRepository =
        MembersRepositoryImpl(membersService)


    fun membersService (retrofit: Retrofit): MembersService =
        RetrofitMembersService(MembersServiceRetrofit.create(retrofit))


    /**
     * The messaging service gets the factory rather than a built PubNub, so no client exists until
     * the factory is invoked.
     */
    fun messagingService (
        app: Application,
        pubNubFactory: PubNubFactory,
        gson: Gson,
    ): MessagingService2 =
        PubNubMessagingService (
            app,
            gson,
            pubNubFactory
        )


    /**
     * Returns the given implementation unchanged but typed as the interface, so consumers depend
     * on HapticEngine; the mentions binding below works the same way.
     */
    fun bindImpl(impl : HapticEngineImpl): HapticEngine
    = impl

    fun bindMentionsRepository(impl : MentionsRepositoryImpl): MentionsRepository = impl

}
