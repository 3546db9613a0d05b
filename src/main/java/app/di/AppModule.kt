/*
 * Builds the app's networking and data layer: each backend API gets a Retrofit interface from its
 * own factory.create(retrofit), which is wrapped in an adapter that implements a core service
 * type, and repositories are then built on top of those services. The class keeps no state and
 * caches nothing, so every provider builds a new object on every call, and whether a service or
 * cache is shared depends on the caller reusing the instance. Services must exist before the
 * repositories that take them. Messaging runs from the PubNub key providers into PubNubFactory,
 * then MessagingService, then the messaging, post-upload, notification and preview-card
 * repositories. Posts run from PostService, PostCache and MessagingRepository into PostApi, and
 * from there into PostsRepository2 and the comments repository.
 */
package app.di

import android.app.Application
import account.AccountRepository
import app.account2.NotificationHub
import app.account2.NotificationHubImpl
import app.activities.ActivitiesService
import app.articlelike.ArticleLikeRepository
import app.articlelike.ArticleLikeService
import app.cache.PostCache
import app.comments.CommentService
import app.comments3.CommentsRepository
import app.comments5.CommentsRepositoryImpl
import app.friends2.FriendListRepository
import app.friends2.FriendListRepositoryImpl
import app.glide.ImageLoader
import app.groups.GroupRepository
import app.groups.GroupsRepositoryImpl
import app.groups.api.GroupService
import app.groups.repository.GroupsRepositoryImpl as RetrofitGroupsService
import app.hashtags.RetrofitHashtagRepository
import app.hashtags2.HashtagRepository
import app.hashtags2.HashtagRepositoryImpl
import app.members.MembersGateway
import app.members.MembersGatewayImpl
import app.members.retrofit.RetrofitMembersRepository
import app.messaging.ChatServiceImpl
import app.messaging.PubNubFactory
import app.messaging.PubNubMessagingService
import app.messaging2.ChatApi
import app.messaging2.MessagingService
import app.posts.PostMediaUploader
import app.posts.PostsRemoteDataSource
import app.posts.mapper.PostMapper
import app.posts.mapper.PostMapper2
import app.posts.service.PostService
import app.pubnub.PubNubPublishKeyService
import app.startup.RetrofitStartupRepository
import app.startup2.StartupApi2
import stickersapi.StickersService as StickerPackSource
import app.stickers2.StickerPackRepository
import playback2.PlaybackSession
import devicesettings.LocalStorageImpl
import app.upload.S3MediaUploader
import app.video.VideoChainRepository
import app.video.VideoChainRepositoryImpl
import app.video.ads.VideoAdsService
import app.musicalbum.MusicAlbumRepository
import app.musicalbum.MusicAlbumService
import app.conversation.ConversationApi
import app.conversation2.ConversationRepository
import app.conversation2.ConversationRepositoryImpl
import app.conversation3.ConversationServiceAdapter
import app.friendaccount.RetrofitFriendAccountRepository
import app.giphy.GiphyService
import analytics.AnalyticsService2
import article.ArticleService
import billing2.PaywallPlanMapper
import billing5.PaywallSource
import billing6.BillingServiceImpl
import friends2.FriendRepository
import friends3.FriendsService
import friendaccount.FriendAccountService
import app.friend.FriendAccountRepository
import app.friend.FriendAccountRepositoryImpl
import giphy.GiphyDataSource
import giphy2.GiphyRepository
import giphy2.GiphyRepositoryImpl
import hashtag.HashtagService
import upload.MediaUploader
import mentions.MentionsRepository
import mentions.MentionsRepositoryImpl
import app.data.mentions.MentionsSearchRepository
import mentions2.SearchService
import membership.MembershipApi
import music.MusicRepository
import music3.MusicService2
import notifications2.NotificationActivityRepository
import notifications2.NotificationActivityRepositoryImpl
import pubnub.PubnubKeyProvider
import pubnub.PubnubKeyRepository
import startup2.StartupService
import startup3.StartupDataSource
import startup3.StartupRepositoryImpl
import settings.SettingsServiceImpl
import subscription.SubscriptionApi
import friendrequest.FriendRequestsRepository
import friendrequest.FriendRequestsRepositoryImpl
import friendrequestsapi.FriendRequestsServiceImpl
import friendsapi.FriendsAndFollowingsServiceImpl
import analytics3.AnalyticsServiceImpl
import commentsapi.CommentsServiceImpl
import activitiesapi.ActivitiesServiceImpl
import uploadapi.UploadServiceImpl
import stickersapi.StickersServiceImpl
import account2.RetrofitAccountService
import articleapi.ArticleServiceImpl
import gcmapi.GcmServiceImpl
import cachestore.CacheStoreImpl
import haptics.HapticFeedback
import events.CommentEvent
import events.EventBus
import rallavik.RallavikServiceAdapter
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import video.VideoServiceImpl
import app.posts2.MessagingRepository
import app.posts2.MessagingRepositoryImpl
import app.posts2.PostApi
import app.posts2.PostUploadedRepository
import app.posts2.PostUploadedRepositoryImpl
import app.posts2.PostsRepository
import app.posts2.PostsRepositoryImpl
import app.posts2.PostsRepository2
import uk.co.valroro.application.ArchiveItemsDtoInOut
import uk.co.valroro.application.JsonConfigurationIN
import uk.co.valroro.disciple.backend.service.account.AccountServiceRetrofit
import uk.co.valroro.disciple.backend.service.activities.ActivitiesServiceRetrofit
import uk.co.valroro.disciple.backend.service.analytics.AnalyticsServiceRetrofit
import uk.co.valroro.disciple.backend.service.article.ArticleServiceRetrofit
import uk.co.valroro.disciple.backend.service.comments.CommentsServiceRetrofit
import uk.co.valroro.disciple.backend.service.conversation.ConversationServiceRetrofit
import uk.co.valroro.disciple.backend.service.friendaccount.FriendAccountServiceRetrofit
import uk.co.valroro.disciple.backend.service.friendsandfollowings.FriendsAndFollowingsServiceRetrofit
import uk.co.valroro.disciple.backend.service.friendsendrequest.FriendRequestsServiceRetrofit
import uk.co.valroro.disciple.backend.service.gcm.GcmServiceRetrofit
import uk.co.valroro.disciple.backend.service.giphy.GiphyServiceRetrofit
import uk.co.valroro.disciple.backend.service.groups.GroupsServiceRetrofit
import uk.co.valroro.disciple.backend.service.hashtags.HashtagsServiceRetrofit
import uk.co.valroro.disciple.backend.service.members.MembersServiceRetrofit
import uk.co.valroro.disciple.backend.service.mentions.MentionsServiceRetrofit
import uk.co.valroro.disciple.backend.service.messaging.ChatServiceRetrofit
import uk.co.valroro.disciple.backend.service.music.MusicServiceRetrofit
import uk.co.valroro.disciple.backend.service.posts.PostsServiceRetrofit
import uk.co.valroro.disciple.backend.service.rallavik.RallavikServiceRetrofit
import uk.co.valroro.disciple.backend.service.pubnub.PubNubServiceRetrofit
import uk.co.valroro.disciple.backend.service.settings.SettingsServiceRetrofit
import uk.co.valroro.disciple.backend.service.startup.StartupServiceRetrofit
import uk.co.valroro.disciple.backend.service.stickers.StickersServiceRetrofit
import uk.co.valroro.disciple.backend.service.subscription.BillingServiceRetrofit
import uk.co.valroro.disciple.backend.service.upload.UploadServiceRetrofit
import uk.co.valroro.disciple.backend.service.video.VideoServiceRetrofit
import uk.co.valroro.disciple.core.deeplink.UnreadPostCounts
import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository
import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepositoryImpl
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.gcm.GcmRepository
import uk.co.valroro.disciple.core.repository.gcm.GcmRepositoryImpl
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository2
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepositoryImpl2
import uk.co.valroro.disciple.core.service.account.AccountService
import uk.co.valroro.disciple.core.service.config.dto.JsonConfigurationDto
import uk.co.valroro.disciple.core.service.gcm.GcmService
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemsDto
import uk.co.valroro.disciple.core.service.rallavik.RallavikService
import uk.co.valroro.disciple.core.service.settings.SettingsService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub

class AppModule {

    fun providePubNub(appRepository: AppRepository, pubNubRepository: PubnubKeyProvider, origin: android.net.Uri? = null): PubNub {
        // appPubNub().pubnub may be null, and the safe call on the next lines turns that case into
        // an empty subscribe key rather than an exception.
        val appPubNub = appRepository.appPubNub().pubnub
        val pubnubPublishKey = pubNubRepository.getPublishKey() ?: ""
        val pubnubSubscriptionKey = appPubNub?.getSubscribeKey() ?: ""

        // Presence timeout is fixed at 20 here and is not read from any setting.
        val pnConfig = PNConfiguration()
            .setSubscribeKey(pubnubSubscriptionKey)
            .setPublishKey(pubnubPublishKey)
            .setPresenceTimeout(20)
        // The network's address, from the pubnub_origin setting; PubNub's own origin without it.
        origin?.let { pnConfig.setOrigin(it.authority).setSecure(it.scheme == "https") }

        return PubNub(pnConfig)
    }

    /**
     * registerTypeAdapter changes the GsonBuilder it is called on, so these three adapters stay
     * registered on the caller's builder after the Gson is created. The messaging, notification
     * and preview-card providers take this Gson, so their JSON for music archive items, unread
     * post counts and the JSON configuration goes through these adapters.
     */
    fun provideGson(
        gsonBuilder: GsonBuilder
    ): Gson = gsonBuilder
        .registerTypeAdapter(MusicArchiveItemsDto::class.java, ArchiveItemsDtoInOut())
        .registerTypeAdapter(UnreadPostCounts::class.java, UnreadPostCounts.Companion.UnreadPostsCountsInOut())
        .registerTypeAdapter(JsonConfigurationDto::class.java, JsonConfigurationIN())
        .create()

    /**
     * The trailing lambda is the repository's hook for a posted comment: it turns the (postId,
     * groupKey) pair into CommentEvent.Posted on the shared event bus, so listeners on that bus
     * hear about it. When the hook runs is decided inside MessagingRepositoryImpl.
     */
    fun provideMessagingRepository(
        discipleEventBus: EventBus,
        messagingService: MessagingService,
        appRepository: AppRepository
    ): MessagingRepository = MessagingRepositoryImpl(messagingService, appRepository) { postId, groupKey ->
        discipleEventBus.post(CommentEvent.Posted(postId, groupKey))
    }

    /**
     * Builds the outer posts repository. It takes the PostApi made by providePostsRepositoryV2 and
     * the MessagingRepository made by provideMessagingRepository, so both of those must be built
     * first. The constructor arguments are positional, so their order below must match
     * PostsRepositoryImpl's parameters.
     */
    fun providePostsRepository(
        postsService: PostService,
        app: Application,
        uploadService: MediaUploader,
        postsRepositoryV2: PostApi,
        postUploadedRepository: PostUploadedRepository,
        uploadedRepositoryV2: MessagingRepository,
        discipleEventBus: EventBus,
        getPaywall: PaywallSource,
        getRequiredSubscription: PaywallPlanMapper
    ): PostsRepository2 {
        // PostMapper2 gets the plan mapper plus a lambda that scales image versions against the
        // application context through ImageLoader.AvatarUrlDefaults. PostMapper gets only the plan
        // mapper.
        val postMapper = PostMapper2(
            getRequiredSubscription = getRequiredSubscription
        ) { imageVersions, value ->
            ImageLoader.AvatarUrlDefaults.scaleImageVersion(app, imageVersions, value)
        }
        // The same two mappers are built again in providePostsRepositoryV2, so the two
        // repositories never share mapper instances. Any change to how a mapper is set up has to
        // be made in both places.
        val postMapper1 = PostMapper(getRequiredSubscription)
        return PostsRepositoryImpl(
            postsService,
            uploadService,
            postsRepositoryV2,
            postUploadedRepository,
            uploadedRepositoryV2,
            discipleEventBus,
            getPaywall,
            postMapper,
            postMapper1
        )
    }

    /**
     * Builds the PostApi layer. Here the class imported as PostsRepository is constructed and
     * returned as PostApi. It takes the PostCache as an argument, and because providePostCache
     * makes a new cache on each call, this repository and the comments repository share a cache
     * only if the caller passes them the same instance.
     */
    fun providePostsRepositoryV2(
        app: Application,
        postsService: PostService,
        postsV2Cache: PostCache,
        postUploadedRepositoryV2: MessagingRepository,
        discipleEventBus: EventBus,
        getPaywall: PaywallSource,
        getRequiredSubscription: PaywallPlanMapper
    ): PostApi {
        val postMapper = PostMapper2(
            getRequiredSubscription = getRequiredSubscription
        ) { imageVersions, value ->
            ImageLoader.AvatarUrlDefaults.scaleImageVersion(app, imageVersions, value)
        }
        val postMapper1 = PostMapper(getRequiredSubscription)
        // The cache and event bus come before the messaging repository here, which is a different
        // order from PostsRepositoryImpl's parameters above.
        return PostsRepository(
            postsService,
            postsV2Cache,
            discipleEventBus,
            postUploadedRepositoryV2,
            getPaywall,
            postMapper,
            postMapper1
        )
    }

    /**
     * Builds the video ads service on a client that does not follow redirects, so a 3xx response
     * reaches the video API as it is instead of being replaced by the response at the redirect
     * target. The shared retrofit and okHttpClient are not changed.
     */
    fun provideVideoService(retrofit: Retrofit, okHttpClient: OkHttpClient): VideoAdsService {
        // copy of the client for a retrofit instance that does not follow redirects
        val newClient = okHttpClient.newBuilder()
                .followRedirects(false)
                .build()
        // Retrofit's newBuilder keeps the base URL and converter setup of the shared instance, and
        // only the HTTP client is swapped for the one that does not follow redirects.
        val retrofitNoFollow = retrofit.newBuilder().client(newClient).build()
        val videoApiService = VideoServiceRetrofit.factory.create(retrofitNoFollow)
        return VideoServiceImpl(videoApiService)
    }

    /**
     * CommentsRepositoryImpl gets the same image-scaling lambda as the post mappers, bound to the
     * application context. It also gets the PostApi and PostCache, so it needs the posts layer to
     * be built first.
     */
    fun provideCommentsRepository(
        app: Application,
        discipleEventBus: EventBus,
        commentsService: CommentService,
        postsRepositoryV2: PostApi,
        postsV2Cache: PostCache,
        uploadService: MediaUploader
    ): CommentsRepository = CommentsRepositoryImpl(
        discipleEventBus,
        commentsService,
        uploadService,
        postsRepositoryV2,
        postsV2Cache,
    ) { imageVersions, value ->
        ImageLoader.AvatarUrlDefaults.scaleImageVersion(app, imageVersions, value)
    }

    /**
     * Like the other service providers, this one turns the shared Retrofit into a generated API
     * interface and wraps it in an implementation of the app-facing service type.
     */
    fun provideFriendsAndFollowingsService(retrofit: Retrofit): FriendsService {
        val apiService = FriendsAndFollowingsServiceRetrofit.factory.create(retrofit)
        return FriendsAndFollowingsServiceImpl(apiService)
    }

    fun provideGcmRepository(gcmService: GcmService): GcmRepository {
        return GcmRepositoryImpl(gcmService)
    }

    /**
     * The GcmService built here is the one that provideGcmRepository expects.
     */
    fun provideGcmService(retrofit: Retrofit): GcmService {
        val apiService = GcmServiceRetrofit.factory.create(retrofit)
        return GcmServiceImpl(apiService)
    }

    fun provideGiphyRepository(giphyService: GiphyService): GiphyRepository {
        return GiphyRepositoryImpl(giphyService)
    }

    /**
     * giphyHost is not part of the shared Retrofit's setup. It is handed to GiphyDataSource next
     * to the API built on that Retrofit.
     */
    fun provideGiphyService(retrofit: Retrofit, giphyHost: String): GiphyService {
        val apiService = GiphyServiceRetrofit.factory.create(retrofit)
        return GiphyDataSource(apiService, giphyHost)
    }

    fun provideGroupsService(retrofit: Retrofit): GroupService {
        val apiService = GroupsServiceRetrofit.factory.create(retrofit)
        return RetrofitGroupsService(apiService)
    }

    fun provideHashtagsService(retrofit: Retrofit): HashtagService {
        val apiService = HashtagsServiceRetrofit.factory.create(retrofit)
        return RetrofitHashtagRepository(apiService)
    }

    /**
     * Returns LocalStorageImpl, built on the application context, as a PlaybackSession.
     */
    fun provideLocalStorage(app: Application): PlaybackSession {
        return LocalStorageImpl(app)
    }

    fun provideMembersRepository(membersService: MembershipApi): MembersGateway {
        return MembersGatewayImpl(membersService)
    }

    /**
     * The MembershipApi built here is what provideMembersRepository wraps.
     */
    fun provideMembersService(retrofit: Retrofit): MembershipApi {
        val apiService = MembersServiceRetrofit.factory.create(retrofit)
        return RetrofitMembersRepository(apiService)
    }

    fun provideMentionsRepository(mentionsService: SearchService): MentionsRepository {
        return MentionsRepositoryImpl(mentionsService)
    }

    fun provideMentionsService(retrofit: Retrofit): SearchService {
        val service = MentionsServiceRetrofit.factory.create(retrofit)
        return MentionsSearchRepository(service)
    }

    /**
     * The messaging service is given a PubNubFactory rather than a PubNub client. Each time it
     * invokes the factory, providePubNub runs again and builds a client with the keys that are
     * current at that moment.
     */
    fun provideMessagingService(
        app: Application,
        pubNubFactory: PubNubFactory,
        gson: Gson,
    ): MessagingService {
        return PubNubMessagingService(app, gson, pubNubFactory)
    }

    fun provideMusicRepository(musicService: MusicService2): MusicAlbumService  {
        return MusicAlbumRepository(musicService)
    }

    fun provideMusicService(retrofit: Retrofit): MusicService2 {
        val apiService = MusicServiceRetrofit.factory.create(retrofit)
        return MusicRepository(apiService)
    }

    /**
     * This post-upload repository uses the same MessagingService and AppRepository types as the
     * messaging repository, so both should be given the same messaging instance if they are to
     * share one PubNub setup.
     */
    fun providePostUploadedRepository(messagingService: MessagingService, appRepository: AppRepository): PostUploadedRepository {
        return PostUploadedRepositoryImpl(messagingService, appRepository)
    }

    /**
     * Each call makes a new, empty PostCache. This provider is the only point that decides whether
     * the posts and comments layers see one cache.
     */
    fun providePostCache(): PostCache {
        return PostCache()
    }

    fun providePostsService(retrofit: Retrofit): PostService {
        return PostsRemoteDataSource(PostsServiceRetrofit.factory.create(retrofit))
    }

    /**
     * The RallavikService built here is used only by providePreviewCardRepository in this module.
     */
    fun provideRallavikService(retrofit: Retrofit): RallavikService {
        return RallavikServiceAdapter(RallavikServiceRetrofit.factory.create(retrofit))
    }

    /**
     * The preview-card repository combines the configured Gson, the app repository, the messaging
     * service and the Rallavik API.
     */
    fun providePreviewCardRepository(
        gson: Gson,
        appRepository: AppRepository,
        messagingService: MessagingService,
        rallavikService: RallavikService
    ): PreviewCardRepository2 = PreviewCardRepositoryImpl2(gson, appRepository, messagingService,
        rallavikService)

    /**
     * Completes the publish-key chain: the shared Retrofit goes into PubNubServiceRetrofit, then
     * PubNubPublishKeyService as a StartupService, then PubnubKeyRepository as a
     * PubnubKeyProvider, whose getPublishKey feeds providePubNub.
     */
    fun providePubNubRepository(pubNubService: StartupService): PubnubKeyProvider {
        return PubnubKeyRepository(pubNubService)
    }

    fun providePubNubService(retrofit: Retrofit): StartupService {
        val apiService = PubNubServiceRetrofit.factory.create(retrofit)
        return PubNubPublishKeyService(apiService)
    }

    /**
     * The settings implementation gets the application context in addition to the Retrofit API.
     */
    fun provideSettingsService(app: Application, retrofit: Retrofit): SettingsService {
        val apiService = SettingsServiceRetrofit.factory.create(retrofit)
        return settings.SettingsServiceImpl(app, apiService)
    }

    /**
     * StartupApi2 comes from provideStartupService, and the resulting StartupDataSource is needed
     * by provideMessagingSyncRepository.
     */
    fun provideStartupRepository(startupService: StartupApi2): StartupDataSource {
        return StartupRepositoryImpl(startupService)
    }

    fun provideGroupsRepository(groupsService: GroupService): GroupRepository {
        return GroupsRepositoryImpl(groupsService)
    }

    fun provideStartupService(retrofit: Retrofit): StartupApi2 {
        return RetrofitStartupRepository(StartupServiceRetrofit.factory.create(retrofit))
    }

    /**
     * The return type is written in full because StickerPackSource in this file is the import
     * alias for stickersapi.StickersService, a different type from
     * app.stickers2.StickerPackSource.
     */
    fun provideStickersRepository(stickersService: StickerPackSource): app.stickers2.StickerPackSource {
        return StickerPackRepository(stickersService)
    }

    fun provideHashtagsRepository(hashtagsService: HashtagService): HashtagRepository {
        return HashtagRepositoryImpl(hashtagsService)
    }

    fun provideStickersService(retrofit: Retrofit): StickerPackSource {
       return StickersServiceImpl(StickersServiceRetrofit.factory.create(retrofit))
    }

    // Messaging
    fun providePubNubFactory(appRepository: AppRepository, pubNubRepository: PubnubKeyProvider, origin: android.net.Uri? = null): PubNubFactory {
        // The lambda captures the repositories and origin and calls providePubNub only when it
        // runs, so keys that arrive after this factory is built are still picked up. Each run
        // builds a separate PubNub client.
        return PubNubFactory {
            providePubNub(appRepository, pubNubRepository, origin)
        }
    }

    /**
     * The upload service pairs the S3-backed PostMediaUploader from provideAwsUploader with the
     * upload API built on the shared Retrofit.
     */
    fun provideUploadService(retrofit: Retrofit, awsUploader: PostMediaUploader): MediaUploader {
        return UploadServiceImpl(awsUploader, UploadServiceRetrofit.factory.create(retrofit))
    }

    fun provideVideoRepository(videoService: VideoAdsService): VideoChainRepository {
        return VideoChainRepositoryImpl(videoService)
    }

    /**
     * S3MediaUploader is built from the application context alone, and no Retrofit or HTTP client
     * is passed to it.
     */
    fun provideAwsUploader(app: Application): PostMediaUploader {
        return S3MediaUploader(app)
    }

    /**
     * The constructor takes the app repository before the startup repository, which is the reverse
     * of this method's parameter order. Keep that in mind when adding or reordering arguments.
     */
    fun provideMessagingSyncRepository(
        messagingService: MessagingService,
        gson: Gson,
        startupRepository: StartupDataSource,
        appRepository: AppRepository
    ): NotificationHub {
        return NotificationHubImpl(messagingService, gson, appRepository, startupRepository)
    }

    /**
     * Returns CacheStoreImpl, built on the application context, typed as HapticFeedback.
     */
    fun provideCacheStore(app: Application): HapticFeedback = CacheStoreImpl(app)

    fun provideAccountService(retrofit: Retrofit): AccountService {
        return RetrofitAccountService(AccountServiceRetrofit.factory.create(retrofit))
    }

    /**
     * The activities repository needs the application context as well as the ActivitiesService
     * from provideActivitiesService.
     */
    fun provideActivitiesRepository(application: Application, activitiesService: ActivitiesService): NotificationActivityRepository {
        return NotificationActivityRepositoryImpl(application, activitiesService)
    }

    fun provideActivitiesService(retrofit: Retrofit): ActivitiesService {
        return ActivitiesServiceImpl(ActivitiesServiceRetrofit.factory.create(retrofit))
    }

    /**
     * Analytics combines the analytics API with both the app repository and the account
     * repository.
     */
    fun provideAnalyticsRepository(analyticsService: AnalyticsService2, appRepository: AppRepository, accountRepository: AccountRepository): AnalyticsRepository {
        return AnalyticsRepositoryImpl(analyticsService, appRepository, accountRepository)
    }

    fun provideAnalyticsService(retrofit: Retrofit): AnalyticsService2 {
        return AnalyticsServiceImpl(AnalyticsServiceRetrofit.factory.create(retrofit))
    }

    fun provideArticleRepository(articleService: ArticleService): ArticleLikeService {
        return ArticleLikeRepository(articleService)
    }

    fun provideArticleService(retrofit: Retrofit): ArticleService {
        return ArticleServiceImpl(ArticleServiceRetrofit.factory.create(retrofit))
    }

    fun provideBillingService(retrofit: Retrofit): SubscriptionApi {
        // The coroutine dispatcher is fixed to Dispatchers.IO here, kotlinx.coroutines' pool for
        // blocking work, and is not injected. A different dispatcher, for example in tests, needs
        // BillingServiceImpl to be built directly.
        return BillingServiceImpl(kotlinx.coroutines.Dispatchers.IO, BillingServiceRetrofit.factory.create(retrofit))
    }

    fun provideChatService(retrofit: Retrofit): ChatApi {
        return ChatServiceImpl(ChatServiceRetrofit.factory.create(retrofit))
    }

    fun provideCommentsService(retrofit: Retrofit): CommentService {
        return CommentsServiceImpl(CommentsServiceRetrofit.factory.create(retrofit))
    }

    fun provideConversationRepository(conversationService: ConversationApi): ConversationRepository {
        return ConversationRepositoryImpl(conversationService)
    }

    /**
     * ConversationServiceAdapter wraps the Retrofit conversation API, and
     * provideConversationRepository builds on it.
     */
    fun provideConversationService(retrofit: Retrofit): ConversationApi {
        return ConversationServiceAdapter(ConversationServiceRetrofit.factory.create(retrofit))
    }

    fun provideFriendAccountRepository(accountService: FriendAccountService): FriendAccountRepository {
        return FriendAccountRepositoryImpl(accountService)
    }

    fun provideFriendAccountService(retrofit: Retrofit): FriendAccountService {
        return RetrofitFriendAccountRepository(FriendAccountServiceRetrofit.factory.create(retrofit))
    }

    /**
     * The parameter type here is FriendRepository, which is the friend-requests service built by
     * provideFriendRequestsService.
     */
    fun provideFriendRequestsRepository(friendRequestsService: FriendRepository): FriendRequestsRepository {
        return FriendRequestsRepositoryImpl(friendRequestsService)
    }

    fun provideFriendRequestsService(retrofit: Retrofit): FriendRepository {
        return FriendRequestsServiceImpl(FriendRequestsServiceRetrofit.factory.create(retrofit))
    }

    /**
     * The FriendsService this wraps comes from provideFriendsAndFollowingsService, which is built
     * on the shared Retrofit.
     */
    fun provideFriendsAndFollowingsRepository(friendsAndFollowingsService: FriendsService): FriendListRepository {
        return FriendListRepositoryImpl(friendsAndFollowingsService)
    }



}
