/*
 * Builds and hands out the app's object graph from a single Application. Shared objects are
 * created lazily, held in fields and returned by synchronized accessors. View models and small
 * helpers are built anew on each request. Child components for activities, fragments, services and
 * view models fill screen fields from those shared objects. Most remote services descend from
 * retrofit(), which needs okHttpClient() (token store, session events, auth interceptor) and
 * gson(), so the first request for almost any repository builds that chain first. The accessors
 * all lock this component, so concurrent first requests from different threads still build each
 * shared object once.
 */
package uk.co.valroro.application;

import android.app.Activity;
import android.app.Application;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.work.ListenableWorker;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import account.AccountRepository;
import account.AccountVerificationChecker;
import account.EmailConfirmationRepository;
import account.SendEmailConfirmation;
import analytics2.Analytics;
import analytics2.AnalyticsFactory;
import analytics2.AppsFlyerConfig;
import app.account2.AccountStoreDelegate;
import app.account2.NotificationHub;
import app.analytics.EventLogger;
import app.analytics.EventLoggersKt;
import app.analytics.LoggingEventLogger;
import app.badge.BadgeViewModel;
import app.badge.BaseActivityInjector;
import app.badge.InvisibleLogoutActivityHelperComponent;
import app.badge.InvisibleLogoutActivityHelperInjector;
import app.badge.MagicLinkCodeActivityComponent;
import app.badge.MagicLinkEmailActivityComponent;
import app.badge.MainActivityInjector;
import app.badge.NoPdfViewerActivityComponent;
import app.badge.PasswordResetActivityComponent;
import app.badge.StartupActivityInjector;
import app.badge.StartupViewModel;
import app.billing.BillingClientWrapper;
import app.check.IsPremiumApp;
import app.config.ConfigFetcher;
import app.conversation2.ConversationRepository;
import app.data.mapper.AccountMapper;
import app.di.VideoChainRepositoryProvider;
import app.di.CommentServiceProvider;
import app.di.CommentsRepositoryProvider;
import app.di.AccountServiceProvider;
import app.di.ActivitiesServiceProvider;
import app.di.AnalyticsRepositoryProvider;
import app.di.AnalyticsService2Provider;
import app.di.ArticleLikeServiceProvider;
import app.di.ArticleServiceProvider;
import app.di.BillingRepositoryProvider;
import app.di.ChatApiProvider;
import app.di.ConversationApiProvider;
import app.di.ConversationRepositoryProvider;
import app.di.FriendAccountRepositoryProvider;
import app.di.FriendAccountServiceProvider;
import app.di.FriendRepositoryProvider;
import app.di.FriendsServiceProvider;
import app.di.GcmRepositoryProvider;
import app.di.GcmServiceProvider;
import app.di.GiphyRepositoryProvider;
import app.di.GroupRepositoryProvider;
import app.di.GroupServiceProvider;
import app.di.GsonProvider;
import app.di.HashtagRepositoryProvider;
import app.di.HashtagServiceProvider;
import app.di.MediaUploaderProvider;
import app.di.MembersGatewayProvider;
import app.di.MembershipApiProvider;
import app.di.MentionsRepositoryProvider;
import app.di.MessagingRepositoryProvider;
import app.di.MessagingServiceProvider;
import app.di.MusicAlbumServiceProvider;
import app.di.MusicService2Provider;
import app.di.NotificationActivityRepositoryProvider;
import app.di.NotificationHubProvider;
import app.di.PlaybackSessionProvider;
import app.di.PostApiProvider;
import app.di.PostCacheProvider;
import app.di.PostMediaUploaderProvider;
import app.di.PostServiceProvider;
import app.di.PostUploadedRepositoryProvider;
import app.di.PostsRepository2Provider;
import app.di.PreviewCardRepositoryProvider;
import app.di.PubNubRepositoryProvider;
import app.di.RallavikServiceProvider;
import app.di.SearchServiceProvider;
import app.di.StartupApi2Provider;
import app.di.StartupDataSourceProvider;
import app.di.StartupServiceProvider;
import app.di.SubscriptionApiProvider;
import app.di.VersionNameProvider;
import app.di.VideoCacheProvider;
import app.di.AppConnectivity;
import app.di.AppDataClearer;
import app.di.AppModule;
import app.di.AppModule2;
import app.di.DeviceIdProvider;
import app.di.LogoutUseCase;
import app.di.SentryConfigurer;
import app.emailconfirmation.EmailConfirmationFragment;
import app.groups.GroupRepository;
import app.hashtags2.HashtagRepository;
import app.injection.LogoutAdapter;
import app.injection.PaywallProvider;
import app.injection.ProvisionModule;
import app.injection.PurchaseModule;
import app.injection.PurchaseResultHandler;
import app.livestream.AspectRatioFormatter;
import app.livestream.BroadcastPlayerFactory;
import app.livestream.BroadcasterPlayerAnalytics;
import app.livestream.ChatRepository;
import app.livestream.ChatViewModel;
import app.livestream.LiveStreamViewModel;
import app.livestream2.LiveStreamManager;
import app.logging2.LiveStreamLogger;
import app.media.DeepLinkHandler;
import app.media.FacebookHelper;
import app.media.NavigationHandler;
import app.media.PermissionRequester;
import app.media.ShareHelper;
import app.media.StringResources;
import app.media.ToastMaker;
import app.messaging2.MessagingService;
import app.musicalbum.MusicAlbumService;
import app.onboarding.OnboardingWebActivityInjector;
import app.onboarding.OnboardingWebComponent;
import app.onboarding.TermsPolicyActivityInjector;
import app.onboarding.TermsPolicyComponent;
import app.onboarding.WelcomeImageActivityInjector;
import app.onboarding.WelcomeImageComponent;
import app.onboarding.WelcomeVideoActivityInjector;
import app.onboarding.WelcomeVideoComponent;
import app.picker.ActivityResultHandler;
import app.settings.SettingsInteractor;
import app.upload.LocationTracker;
import billing2.Base64Encoder;
import billing2.BillingErrorMapper;
import billing2.BillingPurchaseFlow;
import billing2.PaywallLoader;
import billing2.PaywallPlanMapper;
import billing2.PaywallMapper;
import billing2.SubscriptionPlanDtoMapper;
import billing4.PurchaseErrorMapper;
import billing4.PurchaseVerifier;
import billing4.PurchaseVerifier2;
import billing4.SubscriptionSync;
import billing4.VerifyPurchaseBody;
import billing5.PaywallSource;
import billing7.SubscriptionRepository;
import config.ConfigurationModule;
import config.ConfigurationRepository;
import connectivity.ConnectivityCheckerFactory;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.Preconditions;
import devicesettings.LocalStorageImpl;
import di.ComponentProvider;
import di.DefaultComponentProvider;
import emailconfirmation.EmailConfirmationInjector;
import events.EventBus;
import gcm.GcmManager;
import invite2.AppsFlyerPurchaseListener;
import membership.MembershipApi;
import io.RegisterViewModel;
import network.AuthInterceptor;
import network.AuthenticatedClientFactory;
import network.LocaleHeaderInterceptor;
import network.NetworkFactory;
import network.SessionRepository;
import notifications2.NotificationActivityRepository;
import okhttp3.OkHttpClient;
import paywall.ui.ErrorMessageFormatter;
import paywall.ui.PaywallFragment;
import paywall.ui.PaywallFragmentInjector;
import paywall.ui.PaywallUIEntity;
import paywall.ui.PaywallViewModel;
import playback2.PlaybackSession;
import pubnub.PubnubKeyProvider;
import purchase.AppsFlyerPurchaseLogger;
import purchase.FacebookPurchaseLogger;
import purchase.PurchaseEvent;
import redirect.Connectivity;
import retrofit2.Retrofit;
import session.EncryptedPrefsProvider;
import session.SessionEvents;
import session.SharedPrefLoginDataVault;
import session.TokenStore;
import startup3.StartupDataSource;
import storage.SharedPrefAccountStore;
import uk.co.valroro.activity.BaseActionBarActivity;
import uk.co.valroro.activity.InvisibleLogoutActivityHelper;
import uk.co.valroro.activity.MagicLinkCodeActivity;
import uk.co.valroro.activity.MagicLinkEmailActivity;
import uk.co.valroro.activity.MainActivity;
import uk.co.valroro.activity.MainActivityGeneratedInjector;
import uk.co.valroro.activity.NoPdfViewerActivity;
import uk.co.valroro.activity.PasswordresetActivity;
import uk.co.valroro.activity.StartupActivity;
import uk.co.valroro.activity.StartupGeneratedInjector;
import uk.co.valroro.analytics.AnalyticsEventsFacade;
import uk.co.valroro.analytics.AnalyticsService;
import uk.co.valroro.analytics.AnalyticsService_GeneratedInjector;
import uk.co.valroro.analytics.AnalyticsService_MembersInjector;
import uk.co.valroro.api.MessageServiceInstantiate;
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor;
import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository;
import uk.co.valroro.disciple.core.repository.app.AppFeatures;
import uk.co.valroro.disciple.core.repository.app.AppPubNubConfig;
import uk.co.valroro.disciple.core.repository.app.AppRegistration;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.repository.app.AppSections;
import uk.co.valroro.disciple.core.repository.video.cache.VideoCache;
import uk.co.valroro.disciple.core.service.config.dto.VersionDto;
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamMessageParser;
import uk.co.valroro.domain.account.UpdateAccountActivity;
import uk.co.valroro.domain.livechat.LiveStreamFragment;
import uk.co.valroro.domain.livechat.LiveStreamFragmentInjector;
import uk.co.valroro.domain.livechat.data.GetLiveStreamRequiredSubscription;
import uk.co.valroro.domain.account.UpdateAccountInjector;
import uk.co.valroro.domain.register.RegisterUserActivity;
import uk.co.valroro.domain.register.RegisterUserComponent;
import uk.co.valroro.domain.welcome.OnboardingWebActvity;
import uk.co.valroro.domain.welcome.TermsPolicyActivity;
import uk.co.valroro.domain.welcome.WelcomeImageActivity;
import uk.co.valroro.domain.welcome.WelcomeVideoActivity;
import uk.co.valroro.feature.archive.ui.ArchiveFolderFragment;
import uk.co.valroro.feature.archive.ui.ArchiveFolderInjector;
import uk.co.valroro.feature.paywall.data.verify.VerifyPurchasesRxWorker;
import uk.co.valroro.feature.paywall.ui.PaywallActivity;
import uk.co.valroro.feature.paywall.ui.PaywallActivityInjector;
import paywall.ui.PaywallNavigation;
import uk.co.valroro.feature.paywall.ui.PaywallNavigationApi;
import uk.co.valroro.model.UserState;

import static app.ui.ActivityExtensionsKt.getServerEndpoint;

/**
 * The app's component graph, written by hand in the shape the Dagger/Hilt code generator gives it.
 * This class is the singleton component: it creates each application-wide object once (held in a
 * field), through the app's modules (AppModule, AppModule2, ConfigurationModule,
 * PurchaseModule, ProvisionModule), calling the module methods the generated app/di *Provider
 * factories would call, and it implements every
 * entry point the app asks the application for. The hilt-android component managers build the
 * child components through the builder entry points: ActivityRetainedCImpl per retained activity
 * scope, ActivityCImpl per activity (it implements the activities' injectors), FragmentCImpl per
 * fragment, ViewModelCImpl for Hilt's view-model factory and ServiceCImpl per service.
 */
public final class DaggerAppComponent extends DiscipleAppCallbacks implements GeneratedComponent,
        DiscipleApplicationGeneratedInjector,
        DiscipleApplication.AppComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        EmailConfirmationFragment.EmailConfirmationDependencies,
        uk.co.valroro.domain.livechat.LiveStreamNavigation.LiveStreamDependencies,
        uk.co.valroro.domain.giphy.GiphyActivity.Dependencies,
        DeepLinkHandler.Dependencies,
        uk.co.valroro.gcm.GcmReceiverNew_GeneratedInjector,
        uk.co.valroro.activity.AppStateViewObserver.AppStateDependencies,
        PaywallNavigationApi.PaywallDependencies {

    /**
     * Taken from the ApplicationContextModule at construction. It is the Context for every object
     * here that needs one, and through getServerEndpoint it is also the source of the server
     * address.
     */
    private final Application application;
    /**
     * The module objects live as long as the component and are passed as the first argument to the
     * *Provider helpers. appModule serves most bindings; appModule2 serves the version name and
     * code, video cache, live stream logger and billing repository wrapper.
     */
    private final AppModule appModule = new AppModule();
    private final AppModule2 appModule2 = new AppModule2();
    /**
     * configurationModule serves only configurationRepository(). purchaseModule serves only the
     * paywall navigation factory and the two verification bindings that purchaseLauncher() is
     * built with.
     */
    private final ConfigurationModule configurationModule = new ConfigurationModule();
    private final PurchaseModule purchaseModule = new PurchaseModule();

    /**
     * Private, so the only way in is Builder.build(), which has already checked that the module is
     * present.
     */
    private DaggerAppComponent(ApplicationContextModule applicationContextModule) {
        this.application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule);
    }

    /**
     * Returns a fresh Builder. Nothing is shared between builders, so each built component has its
     * own set of singletons.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the one required module. applicationContextModule(null) fails at once with a
     * NullPointerException from checkNotNull; skipping the call makes build() throw
     * IllegalStateException.
     */
    public static final class Builder {
        private ApplicationContextModule applicationContextModule;

        private Builder() {
        }

        public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
            this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
            return this;
        }

        /**
         * Each call creates a new component from the module held at that moment. Calling it twice
         * gives two graphs whose singletons are not shared.
         */
        public DaggerAppComponent build() {
            Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
            return new DaggerAppComponent(applicationContextModule);
        }
    }

    // region singletons

    private GsonBuilder gsonBuilder;
    /**
     * Each field in this block caches one shared object. It starts null, is filled by the first
     * call of its accessor and is returned unchanged afterwards. Every read and write happens
     * inside a synchronized method of this component, so all of them use one monitor, and an
     * accessor that calls another simply re-enters it.
     */
    private Gson gson;
    private SessionEvents sessionEvents;
    private TokenStore tokenStore;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private ConfigurationRepository configurationRepository;
    private PlaybackSession playbackSession;
    private AppRepository appRepository;
    private GroupRepository groupRepository;
    private AccountRepository accountRepository;
    private StartupDataSource startupDataSource;
    private PubnubKeyProvider pubnubKeyProvider;
    private MessagingService messagingService;
    private NotificationHub notificationHub;
    private EventBus eventBus;
    private GcmManager gcmManager;
    private HashtagRepository hashtagRepository;
    private MusicAlbumService musicAlbumService;
    private LiveStreamManager liveStreamManager;
    private SettingsInteractor settingsInteractor;
    private PermissionRequester permissionRequester;
    private LocationTracker locationTracker;
    private MessageServiceInstantiate messageServiceInstantiate;
    private AppConnectivity appConnectivity;
    private AppDataClearer appDataClearer;
    private AnalyticsRepository analyticsRepository;
    private DeepLinkExecutor deepLinkExecutor;
    private ComponentProvider componentProvider;
    private ShareHelper shareHelper;
    private StringResources stringResources;
    private ActivityResultHandler activityResultHandler;
    private ConversationRepository conversationRepository;
    private NotificationActivityRepository notificationActivityRepository;
    private VideoCache videoCache;
    private AccountVerificationChecker accountVerificationChecker;
    private SentryConfigurer sentryConfigurer;
    private LiveStreamLogger liveStreamLogger;
    private AnalyticsEventsFacade analyticsEventsFacade;
    private HiltWorkerFactory hiltWorkerFactory;
    private EventLogger facebookEventLogger;
    private Analytics appsFlyerAnalytics;
    private BillingClientWrapper billingClientFactory;
    private PaywallSource paywallSource;
    private ChatRepository chatRepository;
    private SubscriptionSync subscriptionSync;
    private IsPremiumApp isPremiumApp;
    private SubscriptionRepository subscriptionRepository;
    private PaywallNavigation.PaywallNavigationFactory paywallNavigationFactory;
    private FacebookPurchaseLogger facebookPurchaseLogger;
    private AppsFlyerPurchaseLogger appsFlyerPurchaseLogger;
    private BillingPurchaseFlow purchaseLauncher;
    private PurchaseVerifier purchaseVerifier;

    /**
     * The builder is cached apart from the Gson made from it, because archiveItemDownloader() and
     * the delete-account network take the builder itself rather than the finished Gson.
     */
    private synchronized GsonBuilder gsonBuilder() {
        if (gsonBuilder == null) gsonBuilder = NetworkFactory.INSTANCE.createGsonBuilder();
        return gsonBuilder;
    }

    /**
     * Built from the cached builder on first use. The same Gson goes to retrofit(), the account
     * store, messaging, the notification hub, link previews and chat.
     */
    public synchronized Gson gson() {
        if (gson == null) gson = GsonProvider.provide(appModule, gsonBuilder());
        return gson;
    }

    /**
     * One SessionEvents for the app. The auth interceptor in okHttpClient() is given it, and
     * injectBaseActionBarActivity hands the same object to each activity as its session observer,
     * so both sides work with one instance.
     */
    public synchronized SessionEvents sessionEvents() {
        if (sessionEvents == null) sessionEvents = new SessionEvents();
        return sessionEvents;
    }

    /**
     * Backed by shared preferences through an EncryptedPrefsProvider. The auth interceptor,
     * accountRepository(), both logout paths, web view fragments and the redirect resolvers all
     * receive this instance, so they work with one store.
     */
    public synchronized TokenStore tokenStore() {
        if (tokenStore == null) tokenStore = new SharedPrefLoginDataVault(application, new EncryptedPrefsProvider(application));
        return tokenStore;
    }

    /**
     * The server address is the string resource disciple_server, unless a ServerConfig override
     * points the app elsewhere.
     */
    private String serverUrl() {
        return getServerEndpoint(application);
    }

    /**
     * The first call builds the authenticated HTTP stack. A SessionRepository aimed at the current
     * server URL, using a Gson builder of its own rather than gsonBuilder(), is combined with the
     * token store and session events into an AuthInterceptor. That interceptor and a locale header
     * interceptor then go into the client factory. No field keeps the session repository; only the
     * interceptor holds it.
     */
    private synchronized OkHttpClient okHttpClient() {
        if (okHttpClient == null) {
            SessionRepository sessionRepository = NetworkFactory.INSTANCE.createSessionRepository(serverUrl(), NetworkFactory.INSTANCE.createGsonBuilder());
            AuthInterceptor authInterceptor = new AuthInterceptor(tokenStore(), sessionRepository, sessionEvents());
            okHttpClient = NetworkFactory.INSTANCE.createOkHttpClient(
                    new AuthenticatedClientFactory(authInterceptor, new LocaleHeaderInterceptor(application)));
        }
        return okHttpClient;
    }

    /**
     * Created once from the server URL read on this first call, the cached client and gson().
     * Nearly every remote service in the component is made from this instance.
     */
    public synchronized Retrofit retrofit() {
        if (retrofit == null) retrofit = NetworkFactory.INSTANCE.createRetrofit(serverUrl(), okHttpClient(), gson());
        return retrofit;
    }

    /**
     * Needs gson() and retrofit(), so asking for it builds the network stack first.
     * getAppRepository(), liveStreamManager(), the analytics facade and the invite and post
     * trackers all share this one repository.
     */
    private synchronized ConfigurationRepository configurationRepository() {
        if (configurationRepository == null) {
            configurationRepository = configurationModule.createConfigurationRepository(application, gson(), retrofit());
        }
        return configurationRepository;
    }

    /**
     * Activities get it as their local data storage. App registration, location tracking, both
     * logout paths, post creation and video playback use the same session object.
     */
    private synchronized PlaybackSession playbackSession() {
        if (playbackSession == null) playbackSession = PlaybackSessionProvider.provide(appModule, application);
        return playbackSession;
    }

    @Override
    public synchronized AppRepository getAppRepository() {
        // The configuration is fetched once into a local, so the AppRepository and its
        // registration, sections, features and PubNub parts all wrap the same
        // ConfigurationRepository. The version DTO is built from appModule2's version name, and
        // registration also pulls in playbackSession().
        if (appRepository == null) {
            ConfigurationRepository configuration = configurationRepository();
            appRepository = uk.co.valroro.disciple.core.repository.app.AppRepository_Factory.newInstance(
                    uk.co.valroro.disciple.core.service.config.dto.VersionDto_Factory_Factory.newInstance(VersionNameProvider.provide(appModule2)),
                    configuration,
                    uk.co.valroro.disciple.core.repository.app.AppRegistration_Factory.newInstance(configuration, playbackSession()),
                    uk.co.valroro.disciple.core.repository.app.AppSections_Factory.newInstance(configuration),
                    uk.co.valroro.disciple.core.repository.app.AppFeatures_Factory.newInstance(configuration),
                    uk.co.valroro.disciple.core.repository.app.AppPubNubConfig_Factory.newInstance(configuration));
        }
        return appRepository;
    }

    /**
     * The group service is made from retrofit() only here and lives inside the repository.
     * Accounts, live streaming, chat, walls, search and logout share the result.
     */
    private synchronized GroupRepository groupRepository() {
        if (groupRepository == null) {
            groupRepository = GroupRepositoryProvider.provide(appModule, GroupServiceProvider.provide(appModule, retrofit()));
        }
        return groupRepository;
    }

    /**
     * Three more lazily filled singletons, guarded by their synchronized accessors like the fields
     * above.
     */
    private app.posts2.PostsRepository2 postsRepository2;
    private uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository2 previewCardRepository2;
    private giphy2.GiphyRepository giphyRepository;

    /**
     * Creating and editing posts: media go up through the upload service before the post is sent.
     */
    public synchronized app.posts2.PostsRepository2 postsRepository2() {
        // Put together from several pieces: the post service, a media uploader from its own
        // provider call, and postApi(). It also takes an uploaded-post repository and a messaging
        // repository, both over messaging and the app repository, plus the event bus, the paywall
        // source and a fresh plan mapper. Because postApi() is cached, this repository, the wall
        // and the comments screen all hold the same PostApi.
        if (postsRepository2 == null) {
            postsRepository2 = PostsRepository2Provider.provide(appModule, PostServiceProvider.provide(appModule, retrofit()), application,
                    MediaUploaderProvider.provide(appModule, retrofit(), PostMediaUploaderProvider.provide(appModule, application)), postApi(),
                    PostUploadedRepositoryProvider.provide(appModule, messagingService(), getAppRepository()),
                    MessagingRepositoryProvider.provide(appModule, eventBus(), messagingService(), getAppRepository()), eventBus(),
                    paywallSource(), new billing2.PaywallPlanMapper(new billing2.SubscriptionPlanDtoMapper()));
        }
        return postsRepository2;
    }

    public synchronized uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository2 previewCardRepository2() {
        // Link previews use the rallavik service over retrofit() together with gson(), the app
        // repository and messaging. The same instance reaches the post editor and the comments
        // screen.
        if (previewCardRepository2 == null) {
            previewCardRepository2 = PreviewCardRepositoryProvider.provide(appModule, gson(), getAppRepository(), messagingService(),
                    RallavikServiceProvider.provide(appModule, retrofit()));
        }
        return previewCardRepository2;
    }

    /**
     * The Giphy host is the setting giphy_server, unless a ServerConfig override points it elsewhere.
     */
    @Override
    public synchronized giphy2.GiphyRepository giphyRepository() {
        if (giphyRepository == null) {
            // The override is consulted only on the first call. A null or empty override falls
            // back to the giphy_server resource, and the chosen host goes with retrofit() into
            // appModule's Giphy service.
            String host = config.ServerConfig.getGIPHY_SERVER_OVERRIDE();
            giphyRepository = GiphyRepositoryProvider.provide(appModule, appModule.provideGiphyService(retrofit(),
                    host != null && !host.isEmpty() ? host : application.getString(uk.co.valroro.odins.R.string.giphy_server)));
        }
        return giphyRepository;
    }

    @Override
    public javax.inject.Provider<uk.co.valroro.domain.livechat.LiveStreamNavigation.LiveStreamViewModel> viewModel() {
        // Returns a new Provider on each call, and each get() on it creates a new
        // LiveStreamViewModel; only the LiveStreamManager under it is shared.
        return () -> new uk.co.valroro.domain.livechat.LiveStreamNavigation.LiveStreamViewModel(liveStreamManager());
    }

    @Override
    public Connectivity network() {
        // The dependency interface's name for the single Connectivity instance.
        return connectivity();
    }

    public synchronized AccountRepository accountRepository() {
        // Combines the account service and a media uploader, both over retrofit(), with
        // groupRepository(), the token store and an account store kept in shared preferences
        // through gson() and an AccountMapper. Many singletons and most screens depend on it, so
        // the first injection usually triggers its creation.
        if (accountRepository == null) {
            accountRepository = new AccountRepository(
                    AccountServiceProvider.provide(appModule, retrofit()),
                    MediaUploaderProvider.provide(appModule, retrofit(), PostMediaUploaderProvider.provide(appModule, application)),
                    groupRepository(),
                    tokenStore(),
                    new AccountStoreDelegate(new SharedPrefAccountStore(application, gson(), new AccountMapper())));
        }
        return accountRepository;
    }

    private synchronized StartupDataSource startupDataSource() {
        // Startup data comes from the StartupApi2 service. The notification hub, component
        // provider, startup view model, base activities and groups fragment share this instance.
        if (startupDataSource == null) {
            startupDataSource = StartupDataSourceProvider.provide(appModule, StartupApi2Provider.provide(appModule, retrofit()));
        }
        return startupDataSource;
    }

    private synchronized PubnubKeyProvider pubnubKeyProvider() {
        // The PubNub keys come from the startup service, a different retrofit service from
        // StartupApi2 above. messagingService() needs them to build its PubNub factory.
        if (pubnubKeyProvider == null) {
            pubnubKeyProvider = PubNubRepositoryProvider.provide(appModule, StartupServiceProvider.provide(appModule, retrofit()));
        }
        return pubnubKeyProvider;
    }

    private synchronized MessagingService messagingService() {
        if (messagingService == null) {
            // Messaging needs the app repository, the PubNub keys and the PubNub origin up front.
            // All three go into appModule's PubNub factory, which is passed with the application
            // and gson() to the provider. The notification hub, chat, link previews and both posts
            // repositories sit on this one instance.
            messagingService = MessagingServiceProvider.provide(appModule, application,
                    appModule.providePubNubFactory(getAppRepository(), pubnubKeyProvider(), pubNubOrigin()), gson());
        }
        return messagingService;
    }

    @Override
    public void injectGcmReceiverNew(uk.co.valroro.gcm.GcmReceiverNew receiver) {
        // The receiver's pnManager field gets the shared deep link executor; no other field of the
        // receiver is set here.
        receiver.pnManager = deepLinkExecutor();
    }

    /** The PubNub network's address: the string resource pubnub_origin, unless ServerConfig overrides it. */
    private android.net.Uri pubNubOrigin() {
        // Resolved on every call and not cached. Any non-null override wins; otherwise the
        // pubnub_origin string resource is parsed into the Uri.
        String override = config.ServerConfig.getPUBNUB_ORIGIN_OVERRIDE();
        return android.net.Uri.parse(override != null ? override : application.getString(uk.co.valroro.odins.R.string.pubnub_origin));
    }

    private synchronized NotificationHub notificationHub() {
        // The hub combines messaging, gson(), startup data and the app repository. Badges, groups,
        // menus, walls, deep links, message view models and logout all use this instance.
        if (notificationHub == null) {
            notificationHub = NotificationHubProvider.provide(appModule, messagingService(), gson(), startupDataSource(), getAppRepository());
        }
        return notificationHub;
    }

    private synchronized EventBus eventBus() {
        // One EventBus for the app. The settings interactor, posts and comments repositories, wall
        // factory, member view models and activities all receive this same instance.
        if (eventBus == null) eventBus = new EventBus();
        return eventBus;
    }

    private synchronized GcmManager gcmManager() {
        // The GCM repository and its service are made here and kept only inside the manager.
        // Activities and both logout paths use this manager.
        if (gcmManager == null) gcmManager = new GcmManager(GcmRepositoryProvider.provide(appModule, GcmServiceProvider.provide(appModule, retrofit())));
        return gcmManager;
    }

    private synchronized HashtagRepository hashtagRepository() {
        if (hashtagRepository == null) {
            // Hashtags come from appModule's hashtag service over retrofit(). Base activities, the
            // wall, group detail and search share the repository.
            hashtagRepository = HashtagRepositoryProvider.provide(appModule, HashtagServiceProvider.provide(appModule, retrofit()));
        }
        return hashtagRepository;
    }

    private synchronized MusicAlbumService musicAlbumService() {
        if (musicAlbumService == null) {
            // The album service wraps a second music service over retrofit(). Activities, album
            // screens and track screens share it.
            musicAlbumService = MusicAlbumServiceProvider.provide(appModule, MusicService2Provider.provide(appModule, retrofit()));
        }
        return musicAlbumService;
    }

    private synchronized LiveStreamManager liveStreamManager() {
        if (liveStreamManager == null) {
            // Live streaming combines retrofit() with the app and configuration repositories,
            // messaging, groups, a new message parser and the application. Chat, broadcasting,
            // player analytics, activities and logout all use this manager.
            liveStreamManager = new LiveStreamManager(retrofit(), getAppRepository(), configurationRepository(), messagingService(),
                    groupRepository(), uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamMessageParser_Factory.newInstance(), application);
        }
        return liveStreamManager;
    }

    private synchronized SettingsInteractor settingsInteractor() {
        if (settingsInteractor == null) {
            // Settings requests go through appModule's settings service, and the interactor also
            // holds the shared event bus.
            settingsInteractor = new SettingsInteractor(eventBus(), app.di.SettingsModule.provideSettingsService(appModule, application, retrofit()));
        }
        return settingsInteractor;
    }

    private synchronized PermissionRequester permissionRequester() {
        if (permissionRequester == null) permissionRequester = new PermissionRequester();
        return permissionRequester;
    }

    private synchronized LocationTracker locationTracker() {
        // Location tracking needs the shared permission requester, the playback session and the
        // account repository. Creating it therefore also builds accountRepository() and, with it,
        // the network stack.
        if (locationTracker == null) locationTracker = new LocationTracker(permissionRequester(), playbackSession(), accountRepository());
        return locationTracker;
    }

    private synchronized MessageServiceInstantiate messageServiceInstantiate() {
        // Wraps the shared messaging service together with the application for the base activity's
        // message service field.
        if (messageServiceInstantiate == null) messageServiceInstantiate = uk.co.valroro.api.MessageServiceInstantiate_Factory.newInstance(application, messagingService());
        return messageServiceInstantiate;
    }

    private synchronized AppConnectivity appConnectivity() {
        if (appConnectivity == null) appConnectivity = new AppConnectivity();
        return appConnectivity;
    }

    private synchronized AppDataClearer appDataClearer() {
        if (appDataClearer == null) {
            // Builds a LogoutUseCase over the session, GCM manager, account and group
            // repositories, live stream manager, notification hub, token store and a new UserState
            // storage. It then wraps that with the account repository and a device id provider.
            // The delete-account screen builds a separate LogoutUseCase from the same singletons.
            LogoutUseCase logoutUseCase = new LogoutUseCase(playbackSession(), gcmManager(), accountRepository(), groupRepository(),
                    liveStreamManager(), notificationHub(), tokenStore(), new UserState.Storage(application));
            appDataClearer = new AppDataClearer(logoutUseCase, accountRepository(), new DeviceIdProvider(application));
        }
        return appDataClearer;
    }

    private synchronized AnalyticsRepository analyticsRepository() {
        if (analyticsRepository == null) {
            // Analytics reporting uses appModule's second analytics service over retrofit()
            // together with the app and account repositories. The deep link executor depends on
            // it.
            analyticsRepository = AnalyticsRepositoryProvider.provide(appModule, AnalyticsService2Provider.provide(appModule, retrofit()),
                    getAppRepository(), accountRepository());
        }
        return analyticsRepository;
    }

    private synchronized DeepLinkExecutor deepLinkExecutor() {
        if (deepLinkExecutor == null) {
            // Deep links need appModule2's version code, a post service over retrofit(), the
            // membership API, the notification hub and analytics, so the first request pulls in
            // most of the messaging and account graph. GCM receivers, activities and many
            // fragments share this executor.
            deepLinkExecutor = uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor_Factory.newInstance(appModule2.versionCode(), PostServiceProvider.provide(appModule, retrofit()),
                    membersService(), notificationHub(), analyticsRepository());
        }
        return deepLinkExecutor;
    }

    /**
     * Single membership API shared by the deep link executor and membersGateway().
     */
    private MembershipApi membersService;

    private synchronized MembershipApi membersService() {
        if (membersService == null) membersService = MembershipApiProvider.provide(appModule, retrofit());
        return membersService;
    }

    private synchronized ComponentProvider componentProvider() {
        if (componentProvider == null) {
            // A DefaultComponentProvider receives the subscription API, app repository, a purchase
            // listener around the AppsFlyer purchase logger, the Facebook purchase logger, startup
            // data and the subscription repository. appModule2's BillingRepositoryProvider binding
            // then yields what this field keeps.
            componentProvider = BillingRepositoryProvider.provide(appModule2, new DefaultComponentProvider(application,
                    SubscriptionApiProvider.provide(appModule, retrofit()), getAppRepository(),
                    new AppsFlyerPurchaseListener(appsFlyerPurchaseLogger()), facebookPurchaseLogger(), startupDataSource(),
                    getSubscriptionRepository()));
        }
        return componentProvider;
    }

    /**
     * ShareHelper, StringResources and ActivityResultHandler below are single instances with no
     * dependency beyond the application.
     */
    private synchronized ShareHelper shareHelper() {
        if (shareHelper == null) shareHelper = new ShareHelper();
        return shareHelper;
    }

    private synchronized StringResources stringResources() {
        if (stringResources == null) stringResources = new StringResources(application);
        return stringResources;
    }

    private synchronized ActivityResultHandler activityResultHandler() {
        if (activityResultHandler == null) activityResultHandler = new ActivityResultHandler();
        return activityResultHandler;
    }

    private synchronized ConversationRepository conversationRepository() {
        if (conversationRepository == null) {
            // Conversations go through appModule's conversation API over retrofit(). MainActivity,
            // the messaging screens, the members directory, search and the wall factory share this
            // repository.
            conversationRepository = ConversationRepositoryProvider.provide(appModule, ConversationApiProvider.provide(appModule, retrofit()));
        }
        return conversationRepository;
    }

    private synchronized NotificationActivityRepository notificationActivityRepository() {
        if (notificationActivityRepository == null) {
            // Notification activity history takes the application and appModule's activities
            // service. Badges and the notification centre share it.
            notificationActivityRepository = NotificationActivityRepositoryProvider.provide(appModule, application,
                    ActivitiesServiceProvider.provide(appModule, retrofit()));
        }
        return notificationActivityRepository;
    }

    /**
     * Two more singletons, created on first call like the rest.
     */
    private Connectivity connectivity;
    private SendEmailConfirmation sendEmailConfirmation;

    private synchronized Connectivity connectivity() {
        // One Connectivity over the application. It is handed to the welcome, onboarding and terms
        // screens, the post editor and the live stream dependencies.
        if (connectivity == null) connectivity = new Connectivity(application);
        return connectivity;
    }

    private synchronized SendEmailConfirmation sendEmailConfirmation() {
        // The field is typed by the SendEmailConfirmation interface; the instance is an
        // EmailConfirmationRepository over retrofit().
        if (sendEmailConfirmation == null) sendEmailConfirmation = new EmailConfirmationRepository(retrofit());
        return sendEmailConfirmation;
    }

    private synchronized VideoCache videoCache() {
        // The welcome video cache comes from appModule2 and the application alone.
        if (videoCache == null) videoCache = VideoCacheProvider.provide(appModule2, application);
        return videoCache;
    }

    @Override
    public synchronized AccountVerificationChecker getEmailConfirmationComponent() {
        // Returns the shared AccountVerificationChecker built from the account and app
        // repositories.
        if (accountVerificationChecker == null) accountVerificationChecker = new AccountVerificationChecker(accountRepository(), getAppRepository());
        return accountVerificationChecker;
    }

    @Override
    public synchronized SentryConfigurer getSentryConfigurer() {
        // Configured from the application and the app repository, and created only once however
        // often it is requested.
        if (sentryConfigurer == null) sentryConfigurer = new SentryConfigurer(application, getAppRepository());
        return sentryConfigurer;
    }

    @Override
    public synchronized LiveStreamLogger getLiveStreamLogger() {
        // The remote log host: the setting papertrail_host, unless ServerConfig overrides it.
        String host = config.ServerConfig.getPAPERTRAIL_HOST_OVERRIDE();
        // The override is read on every call but used only on the call that creates the logger.
        // Later calls return the cached logger whatever the override then holds.
        if (liveStreamLogger == null) liveStreamLogger = appModule2.provideLiveStreamLogger(accountRepository(), host != null ? host : application.getString(uk.co.valroro.odins.R.string.papertrail_host));
        return liveStreamLogger;
    }

    @Override
    public synchronized AnalyticsEventsFacade getAnalytics() {
        // One analytics facade over the application, app repository and configuration. It is
        // shared by walls, comments and the immersive pager.
        if (analyticsEventsFacade == null) analyticsEventsFacade = new AnalyticsEventsFacade(application, getAppRepository(), configurationRepository());
        return analyticsEventsFacade;
    }

    @Override
    public ConfigurationRepository getConfigurationRepository() {
        // Exposes the private configurationRepository() singleton through the component interface
        // without making a second copy.
        return configurationRepository();
    }

    /**
     * Hilt's worker factory, with the app's one worker.
     */
    @Override
    public synchronized HiltWorkerFactory getWorkerFactory() {
        if (hiltWorkerFactory == null) {
            // Each get() of this Provider returns a new assisted factory. Each factory call builds
            // a new VerifyPurchasesRxWorker from WorkManager's context and parameters plus the
            // shared subscriptionSync().
            Provider<WorkerAssistedFactory<? extends ListenableWorker>> verifyPurchases =
                    () -> (context, parameters) -> new VerifyPurchasesRxWorker(context, parameters, subscriptionSync());
            // Keyed by the worker's fully qualified class name, the name HiltWorkerFactory looks
            // up when WorkManager asks for a worker. singletonMap gives exactly one entry, and the
            // map cannot change afterwards.
            Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> workers =
                    Collections.singletonMap(VerifyPurchasesRxWorker.class.getName(), verifyPurchases);
            hiltWorkerFactory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(workers);
        }
        return hiltWorkerFactory;
    }

    private synchronized EventLogger facebookEventLogger() {
        if (facebookEventLogger == null) {
            // Without a Facebook app id events are only logged locally; with one they carry the
            // account's email (AnalyticsLoggerFactory).
            facebookEventLogger = app.analytics.AnalyticsLoggerFactory.INSTANCE.createLogger(
                    application, new app.analytics.AccountEmailProvider(accountRepository()));
        }
        return facebookEventLogger;
    }

    private synchronized Analytics appsFlyerAnalytics() {
        if (appsFlyerAnalytics == null) {
            // The AppsFlyer key comes from the application and the enabled flag from the app
            // repository. Both are evaluated once, when this first call creates the Analytics.
            appsFlyerAnalytics = AnalyticsFactory.INSTANCE.create(AppsFlyerConfig.INSTANCE.getKey(application),
                    AppsFlyerConfig.INSTANCE.isEnabled(getAppRepository()), application);
        }
        return appsFlyerAnalytics;
    }

    private synchronized BillingClientWrapper billingClientFactory() {
        // One billing client wrapper, with its error mapper, is shared by the paywall loader, the
        // purchase flow and subscription sync.
        if (billingClientFactory == null) billingClientFactory = new BillingClientWrapper(application, new BillingErrorMapper());
        return billingClientFactory;
    }

    private synchronized PaywallSource paywallSource() {
        if (paywallSource == null) {
            // PaywallLoader combines retrofit(), the billing client and a PaywallMapper whose plan
            // mapper gets its own Base64Encoder. ProvisionModule turns a new PaywallProvider and
            // the loader into the PaywallSource. Paywall, posts, archive, events, search, startup
            // and delete-account code all read plans through this one source.
            PaywallLoader paywallLoader = new PaywallLoader(retrofit(), billingClientFactory(),
                    new PaywallMapper(application, new Base64Encoder(), new PaywallMapper.PlanMapper(application, new Base64Encoder()),
                            new SubscriptionPlanDtoMapper()));
            paywallSource = ProvisionModule.provideFromComponent(new PaywallProvider(), paywallLoader);
        }
        return paywallSource;
    }

    private synchronized IsPremiumApp isPremiumApp() {
        // The premium check is served by a ConfigFetcher over retrofit(). The startup, paywall and
        // app-state view models share it.
        if (isPremiumApp == null) isPremiumApp = new ConfigFetcher(application, retrofit());
        return isPremiumApp;
    }

    @Override
    public synchronized SubscriptionRepository getSubscriptionRepository() {
        // Sits on the account repository and paywall source. The component provider, purchase
        // result handler, base activities and several fragments share it.
        if (subscriptionRepository == null) subscriptionRepository = new SubscriptionRepository(accountRepository(), paywallSource());
        return subscriptionRepository;
    }

    @Override
    public Provider<app.AppStateViewModel> getAppStateViewModelProvider() {
        // Each get() returns a new AppStateViewModel over the shared premium check, paywall source
        // and account repository.
        return () -> new app.AppStateViewModel(isPremiumApp(), paywallSource(), accountRepository());
    }

    @Override
    public synchronized PaywallNavigation.PaywallNavigationFactory getPaywallNavigationFactory() {
        if (paywallNavigationFactory == null) {
            // The purchase module's binding wraps a PurchaseResultHandler around the subscription
            // repository. The resulting factory is cached, so every screen that opens the paywall
            // uses one instance.
            paywallNavigationFactory = app.injection.PlayerBindingsModule.provideRepository(purchaseModule, new PurchaseResultHandler(getSubscriptionRepository()));
        }
        return paywallNavigationFactory;
    }

    private synchronized FacebookPurchaseLogger facebookPurchaseLogger() {
        // Each purchase logger gets its own PurchaseEventFactory: this one sits on
        // facebookEventLogger(), and the one below on appsFlyerAnalytics(). Both are shared by the
        // purchase flow, subscription sync and the component provider.
        if (facebookPurchaseLogger == null) facebookPurchaseLogger = new FacebookPurchaseLogger(facebookEventLogger(), new PurchaseEvent.PurchaseEventFactory());
        return facebookPurchaseLogger;
    }

    private synchronized AppsFlyerPurchaseLogger appsFlyerPurchaseLogger() {
        if (appsFlyerPurchaseLogger == null) appsFlyerPurchaseLogger = new AppsFlyerPurchaseLogger(appsFlyerAnalytics(), new PurchaseEvent.PurchaseEventFactory());
        return appsFlyerPurchaseLogger;
    }

    private synchronized PurchaseVerifier purchaseVerifier() {
        if (purchaseVerifier == null) {
            // Verification goes through retrofit() with a request body factory and an error
            // mapper. The purchase flow and subscription sync share this verifier.
            purchaseVerifier = new PurchaseVerifier(retrofit(), new VerifyPurchaseBody.VerifyPurchaseBodyFactory(), new PurchaseErrorMapper());
        }
        return purchaseVerifier;
    }

    /**
     * The verification job is built on first use, so WorkManager starts only after the
     * application (its Configuration.Provider) exists.
     */
    private synchronized BillingPurchaseFlow purchaseLauncher() {
        if (purchaseLauncher == null) {
            // The purchase module wraps the shared verifier in one binding and a PurchaseVerifier2
            // over the application in the other. The flow also takes the shared billing client and
            // both purchase loggers. Only paywallViewModel() asks for it.
            purchaseLauncher = new BillingPurchaseFlow(app.injection.CacheBindingsModule.provideCache(purchaseModule, purchaseVerifier()),
                    app.injection.NetworkBindingsModule.provideNetwork(purchaseModule, new PurchaseVerifier2(application)), billingClientFactory(),
                    facebookPurchaseLogger(), appsFlyerPurchaseLogger());
        }
        return purchaseLauncher;
    }

    /**
     * Restores owned subscriptions; shared by the verification worker and the live stream screen.
     */
    private synchronized SubscriptionSync subscriptionSync() {
        if (subscriptionSync == null) {
            // Built from the same verifier, billing client and pair of purchase loggers that
            // purchaseLauncher() uses.
            subscriptionSync = new SubscriptionSync(application, purchaseVerifier(), billingClientFactory(),
                    facebookPurchaseLogger(), appsFlyerPurchaseLogger());
        }
        return subscriptionSync;
    }

    /**
     * One chat session shared by the chat view and the live stream player.
     */
    private synchronized ChatRepository chatRepository() {
        if (chatRepository == null) {
            // Chat combines the app repository, messaging, a chat API over retrofit(), the live
            // stream manager, gson() and groups.
            chatRepository = new ChatRepository(getAppRepository(), messagingService(), ChatApiProvider.provide(appModule, retrofit()),
                    liveStreamManager(), gson(), groupRepository());
        }
        return chatRepository;
    }

    // endregion

    // region objects made anew for each request

    private StartupViewModel startupViewModel() {
        // Not cached: each call builds a new StartupViewModel. The startup activity receives this
        // method as its provider, so whoever calls get() decides how often one is made.
        return new StartupViewModel(accountRepository(), getAppRepository(), paywallSource(), startupDataSource(), isPremiumApp(),
                tokenStore(), application);
    }

    private BadgeViewModel badgeViewModel() {
        // A new badge view model per call over the app repository, notification hub and
        // notification activity history.
        return new BadgeViewModel(getAppRepository(), notificationHub(), notificationActivityRepository());
    }

    private RegisterViewModel registerViewModel() {
        // A new registration view model per call; only its account and app repositories are
        // shared.
        return new RegisterViewModel(accountRepository(), getAppRepository());
    }

    private PaywallViewModel paywallViewModel() {
        // A new view model per call over the shared paywall source, purchase flow and premium
        // check, with a new UI entity factory and a new connectivity checker. The paywall
        // activity, paywall fragment and purchase success dialog all receive this method as a
        // provider.
        return new PaywallViewModel(application, paywallSource(), purchaseLauncher(), new PaywallUIEntity.PaywallUIEntityFactory(),
                isPremiumApp(), ConnectivityCheckerFactory.INSTANCE.createConnectivityChecker(), false);
    }

    private ChatViewModel chatViewModel() {
        // New per call, but always over chatRepository(), so every chat view model sees the one
        // chat session.
        return new ChatViewModel(chatRepository());
    }

    private LiveStreamViewModel liveStreamViewModel() {
        // Builds the required-subscription lookup and the broadcast player factory anew on each
        // call. The player analytics inside take the shared account repository, live stream
        // manager and logger, and subscription restore uses the shared subscriptionSync().
        return new LiveStreamViewModel(application, getAppRepository(), liveStreamManager(), chatRepository(),
                new GetLiveStreamRequiredSubscription(retrofit(), paywallSource(), new PaywallPlanMapper(new SubscriptionPlanDtoMapper())),
                new BroadcastPlayerFactory(application, new BroadcasterPlayerAnalytics(accountRepository(), liveStreamManager(), getLiveStreamLogger())),
                groupRepository(), new AspectRatioFormatter(), subscriptionSync());
    }

    private EmailConfirmationFragment.EmailConfirmationViewModel emailConfirmationViewModel() {
        // A new view model per call over the account repository and the email confirmation sender.
        return new EmailConfirmationFragment.EmailConfirmationViewModel(accountRepository(), sendEmailConfirmation());
    }

    // endregion

    // region application-level entry points

    @Override
    public void inject(DiscipleApplication.EntryPoint entryPoint) {
        // the application has no injected fields
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // Returns a builder whose build() creates a new ActivityRetainedCImpl, with its own
        // lifecycle object, each time.
        return ActivityRetainedCImpl::new;
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        // The builder keeps the service only to check it. service(null) throws
        // NullPointerException, and build() throws IllegalStateException if service() was never
        // called; otherwise a new ServiceCImpl is returned.
        return new ServiceComponentBuilder() {
            private Service service;

            @Override
            public ServiceComponentBuilder service(Service service) {
                this.service = Preconditions.checkNotNull(service);
                return this;
            }

            @Override
            public ServiceComponent build() {
                Preconditions.checkBuilderRequirement(service, Service.class);
                return new ServiceCImpl();
            }
        };
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        // No flag value is contributed, so FragmentGetContextFix falls back to its default.
        return Collections.emptySet();
    }

    // endregion

    /**
     * Hilt's view-model factory finds no @HiltViewModel class in this app; the app's view models
     * come from the providers the screens are injected with.
     */
    private final class ViewModelCImpl extends app.di.ServiceComponent implements ViewModelComponent,
            dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
        @Override
        public Map<String, Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap() {
            // An empty map, so a HiltViewModelFactory lookup finds no view model here.
            return Collections.emptyMap();
        }
    }

    private ViewModelComponentBuilder viewModelComponentBuilder() {
        // Each call returns a new builder. savedStateHandle() accepts the handle and returns the
        // builder without keeping it, and build() returns a new ViewModelCImpl.
        return new ViewModelComponentBuilder() {
            @Override
            public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
                return this;
            }

            @Override
            public ViewModelComponent build() {
                return new ViewModelCImpl();
            }
        };
    }

    private DefaultViewModelFactories.InternalFactoryFactory internalFactoryFactory() {
        // A new factory per call, with an empty key set that matches the empty map in
        // ViewModelCImpl. Activities and fragments both get theirs from here.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(application, Collections.emptySet(),
                viewModelComponentBuilder());
    }

    private final class ActivityRetainedCImpl extends app.di.HiltActivityComponent implements dagger.hilt.android.components.ActivityRetainedComponent,
            dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        private final ActivityRetainedLifecycle lifecycle = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            // Each build() makes a new ActivityCImpl for the activity given. A null activity fails
            // in activity(), and build() without activity() throws IllegalStateException.
            return new ActivityComponentBuilder() {
                private Activity activity;

                @Override
                public ActivityComponentBuilder activity(Activity activity) {
                    this.activity = Preconditions.checkNotNull(activity);
                    return this;
                }

                @Override
                public ActivityComponent build() {
                    Preconditions.checkBuilderRequirement(activity, Activity.class);
                    return new ActivityCImpl(activity);
                }
            };
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return lifecycle;
        }
    }

    /**
     * The component of one activity. Every activity injector fills the fields an activity's class
     * hierarchy declares, its BaseActionBarActivity fields included.
     */
    private final class ActivityCImpl extends app.di.ApplicationComponent implements ActivityComponent,
            DefaultViewModelFactories.ActivityEntryPoint,
            FragmentComponentManager.FragmentComponentBuilderEntryPoint,
            GeneratedComponent,
            StartupGeneratedInjector,
            MainActivityGeneratedInjector,
            WelcomeImageComponent,
            WelcomeVideoComponent,
            OnboardingWebComponent,
            TermsPolicyComponent,
            MagicLinkEmailActivityComponent,
            MagicLinkCodeActivityComponent,
            PasswordResetActivityComponent,
            NoPdfViewerActivityComponent,
            InvisibleLogoutActivityHelperComponent,
            RegisterUserComponent,
            UpdateAccountInjector,
            uk.co.valroro.domain.account.EditAccountInjector,
            livestream.LiveStreamBaseActivity.Injector,
            uk.co.valroro.domain.members.filters.FiltersActivityBase.Injector,
            uk.co.valroro.domain.groupselect.SelectGroupActivityBase.Injector,
            PaywallActivityInjector {

        /**
         * The activity this component serves; navigationHandler() is what reads it.
         */
        private final Activity activity;

        ActivityCImpl(Activity activity) {
            this.activity = activity;
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return internalFactoryFactory();
        }

        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            // Each build() returns a new FragmentCImpl after checking that a fragment was
            // supplied. FragmentCImpl keeps no fragment, so injectors that need an activity call
            // requireActivity() on their target instead.
            return new FragmentComponentBuilder() {
                private Fragment fragment;

                @Override
                public FragmentComponentBuilder fragment(Fragment fragment) {
                    this.fragment = Preconditions.checkNotNull(fragment);
                    return this;
                }

                @Override
                public FragmentComponent build() {
                    Preconditions.checkBuilderRequirement(fragment, Fragment.class);
                    return new FragmentCImpl();
                }
            };
        }

        private NavigationHandler navigationHandler() {
            // The cast requires the activity to be a FragmentActivity and throws
            // ClassCastException otherwise. A new handler is made on each call, bound to this
            // component's activity.
            return NavigationHandler.Companion.create((FragmentActivity) activity);
        }

        /**
         * Makes twenty-five injector calls with shared singletons, plus one with a navigation
         * handler made for this activity. Subclass injectors below call it first and then set
         * their own fields; the startup, invisible logout helper and paywall injectors do not call
         * it.
         */
        private void injectBaseActionBarActivity(BaseActionBarActivity instance) {
            BaseActivityInjector.injectLocalDataStorage(instance, playbackSession());
            BaseActivityInjector.injectDiscipleLocationService(instance, locationTracker());
            BaseActivityInjector.injectPermissionHelper(instance, permissionRequester());
            BaseActivityInjector.injectActivityResultRouter(instance, activityResultHandler());
            BaseActivityInjector.injectSettingsRepository(instance, settingsInteractor());
            BaseActivityInjector.injectHashtagRepository(instance, hashtagRepository());
            BaseActivityInjector.injectSubscriptionRepository(instance, getSubscriptionRepository());
            BaseActivityInjector.injectLiveStreamRepository(instance, liveStreamManager());
            BaseActivityInjector.injectMusicRepository(instance, musicAlbumService());
            BaseActivityInjector.injectStartupRepository(instance, startupDataSource());
            BaseActivityInjector.injectPubnubRepository(instance, pubnubKeyProvider());
            BaseActivityInjector.injectMessageService(instance, messageServiceInstantiate());
            BaseActivityInjector.injectAccountRepository(instance, accountRepository());
            BaseActivityInjector.injectAccountNotificationRepository(instance, notificationHub());
            BaseActivityInjector.injectAppConnectivityError(instance, appConnectivity());
            BaseActivityInjector.injectGcmManager(instance, gcmManager());
            BaseActivityInjector.injectStringResources(instance, stringResources());
            BaseActivityInjector.injectAppRepository(instance, getAppRepository());
            BaseActivityInjector.injectDeepLinkExecutor(instance, deepLinkExecutor());
            BaseActivityInjector.injectMessagingService(instance, messagingService());
            BaseActivityInjector.injectEventBus(instance, eventBus());
            BaseActivityInjector.injectSessionObserver(instance, sessionEvents());
            BaseActivityInjector.injectClearAppDataAndLogout(instance, appDataClearer());
            BaseActivityInjector.injectNavigationHandler(instance, navigationHandler());
            BaseActivityInjector.injectBillingRepositoryFactory(instance, componentProvider());
            BaseActivityInjector.injectShareHelper(instance, shareHelper());
        }

        @Override
        public void inject2(StartupActivity.EntryPoint entryPoint) {
            // Startup gets only a view-model provider and a navigation handler. Each get() on the
            // provider builds a new StartupViewModel.
            StartupActivityInjector.injectStartupViewModelProvider(entryPoint, DaggerAppComponent.this::startupViewModel);
            StartupActivityInjector.injectNavigationHandler(entryPoint, navigationHandler());
        }

        @Override
        public void injectMainActivity(MainActivity.EntryPoint entryPoint) {
            // Base fields first, then a badge view-model provider that builds a new BadgeViewModel
            // per get(), and the shared conversations repository.
            injectBaseActionBarActivity(entryPoint);
            MainActivityInjector.injectBadgeViewModelProvider(entryPoint, DaggerAppComponent.this::badgeViewModel);
            MainActivityInjector.injectConversationsRepository(entryPoint, conversationRepository());
        }

        /**
         * The welcome, onboarding and terms screens add one field to the base set: the shared
         * Connectivity, or the shared video cache for the video screen.
         */
        @Override
        public void inject(WelcomeImageActivity welcomeImageActivity) {
            injectBaseActionBarActivity(welcomeImageActivity);
            WelcomeImageActivityInjector.injectNetwork(welcomeImageActivity, connectivity());
        }

        @Override
        public void inject(WelcomeVideoActivity welcomeVideoActivity) {
            injectBaseActionBarActivity(welcomeVideoActivity);
            WelcomeVideoActivityInjector.injectWelcomeVideoCache(welcomeVideoActivity, videoCache());
        }

        @Override
        public void inject(OnboardingWebActvity onboardingWebActvity) {
            injectBaseActionBarActivity(onboardingWebActvity);
            OnboardingWebActivityInjector.injectNetwork(onboardingWebActvity, connectivity());
        }

        @Override
        public void inject(TermsPolicyActivity termsPolicyActivity) {
            injectBaseActionBarActivity(termsPolicyActivity);
            TermsPolicyActivityInjector.injectNetwork(termsPolicyActivity, connectivity());
        }

        /**
         * The magic link, password reset and PDF fallback activities need nothing beyond the base
         * fields.
         */
        @Override
        public void injectMagicLinkEmailActivity(MagicLinkEmailActivity activity) {
            injectBaseActionBarActivity(activity);
        }

        @Override
        public void injectMagicLinkCodeActivity(MagicLinkCodeActivity activity) {
            injectBaseActionBarActivity(activity);
        }

        @Override
        public void injectPasswordResetActivity(PasswordresetActivity activity) {
            injectBaseActionBarActivity(activity);
        }

        @Override
        public void injectNoPdfViewerActivity(NoPdfViewerActivity activity) {
            injectBaseActionBarActivity(activity);
        }

        @Override
        public void injectInvisibleLogoutActivityHelper(InvisibleLogoutActivityHelper activityHelper) {
            // Receives only the shared AppDataClearer, without the base activity fields.
            InvisibleLogoutActivityHelperInjector.injectUseCase(activityHelper, appDataClearer());
        }

        @Override
        public void inject(RegisterUserActivity.EntryPoint entryPoint) {
            injectBaseActionBarActivity(entryPoint);
            // The toast helper is new per activity, the Facebook logger is the shared one, and the
            // view-model provider builds a new RegisterViewModel on each get().
            entryPoint.mToastHelper = new ToastMaker();
            entryPoint.facebookLogger = facebookEventLogger();
            entryPoint.viewModelProvider = DaggerAppComponent.this::registerViewModel;
        }

        /**
         * Updating and editing the account need only the base fields.
         */
        @Override
        public void injectUpdateAccount(UpdateAccountActivity.EntryPoint entryPoint) {
            injectBaseActionBarActivity(entryPoint);
        }

        @Override
        public void injectEditAccount(uk.co.valroro.domain.account.EditAccountActivity.EntryPoint entryPoint) {
            injectBaseActionBarActivity(entryPoint);
        }

        @Override
        public void injectArtistBroadcast(uk.co.valroro.domain.livechat.ArtistBroadcastActivity2 activity) {
            injectBaseActionBarActivity(activity);
            // The messenger and orientation monitor are created per activity. The bandwidth
            // subject is the single INSTANCE object.
            activity.setArtistStreamMessenger(new messaging.ArtistStreamMessenger(liveStreamManager()));
            activity.setBandwidthSubject(network.BandwidthSubject.INSTANCE);
            activity.setSensorOrientationChecker(new app.media.OrientationMonitor(application));
        }

        @Override
        public void injectFiltersActivity(uk.co.valroro.domain.members.filters.FiltersActivity activity) {
            injectBaseActionBarActivity(activity);
            // Assigns searchFilterManager(), the same instance the members directory, group info
            // and wall screens receive.
            activity.filtersDataSource = searchFilterManager();
        }

        @Override
        public void injectSelectGroupActivity(uk.co.valroro.domain.groupselect.SelectGroupActivity activity) {
            injectBaseActionBarActivity(activity);
        }

        @Override
        public void inject(PaywallActivity.EntryPoint entryPoint) {
            // Only the view-model provider is set; each get() builds a new PaywallViewModel
            // through paywallViewModel().
            entryPoint.paywallViewModelProvider = DaggerAppComponent.this::paywallViewModel;
        }
    }

    /**
     * More lazily created singletons used mainly by fragments. The inviteTracker field is typed
     * InviteTracker but holds an InviteTracker2.
     */
    private invite2.InviteTracker inviteTracker;
    private invite2.PostTracker postTracker;
    private friendrequest.FriendRequestsRepository friendRequestsRepository;
    private app.members.MembersGateway membersGateway;
    private app.cache.PostCache postCache;
    private app.posts2.PostApi postApi;

    private synchronized invite2.InviteTracker inviteTracker() {
        // Invite tracking uses the app and configuration repositories; walls, the menu and the
        // invite screen share it.
        if (inviteTracker == null) inviteTracker = new invite2.InviteTracker2(application, getAppRepository(), configurationRepository());
        return inviteTracker;
    }

    private synchronized invite2.PostTracker postTracker() {
        // Post tracking uses the same two repositories. Archive, search, notifications, settings,
        // group info, invite and video screens share it.
        if (postTracker == null) postTracker = new invite2.PostTracker(application, getAppRepository(), configurationRepository());
        return postTracker;
    }

    private synchronized friendrequest.FriendRequestsRepository friendRequestsRepository() {
        // Friend requests go through appModule's friend service over retrofit(). Members,
        // messaging, friends and wall code share the repository.
        if (friendRequestsRepository == null) {
            friendRequestsRepository = app.di.FriendRequestsRepositoryProvider.provide(appModule, FriendRepositoryProvider.provide(appModule, retrofit()));
        }
        return friendRequestsRepository;
    }

    private synchronized app.members.MembersGateway membersGateway() {
        // The members gateway sits on the shared membership API, the same one the deep link
        // executor uses.
        if (membersGateway == null) membersGateway = MembersGatewayProvider.provide(appModule, membersService());
        return membersGateway;
    }

    private synchronized app.cache.PostCache postCache() {
        // Needs nothing but appModule. postApi(), commentsRepository(), the wall factory and the
        // comments screen share it.
        if (postCache == null) postCache = PostCacheProvider.provide(appModule);
        return postCache;
    }

    private app.comments3.CommentsRepository commentsRepository;

    /** One comments store for the app: the open comments screen and the comment input share it. */
    private synchronized app.comments3.CommentsRepository commentsRepository() {
        if (commentsRepository == null) {
            // Comments combine the event bus, a comment service over retrofit(), postApi(),
            // postCache() and a media uploader from its own provider call.
            commentsRepository = CommentsRepositoryProvider.provide(appModule, application, eventBus(), CommentServiceProvider.provide(appModule, retrofit()),
                    postApi(), postCache(), MediaUploaderProvider.provide(appModule, retrofit(), PostMediaUploaderProvider.provide(appModule, application)));
        }
        return commentsRepository;
    }

    private synchronized app.posts2.PostApi postApi() {
        // Its messaging repository comes from a MessagingRepositoryProvider call of its own,
        // separate from the one in postsRepository2(). The cached PostApi is what the wall factory
        // and comments screen receive as their posts repository.
        if (postApi == null) {
            postApi = PostApiProvider.provide(appModule, application, PostServiceProvider.provide(appModule, retrofit()), postCache(),
                    MessagingRepositoryProvider.provide(appModule, eventBus(), messagingService(), getAppRepository()), eventBus(),
                    paywallSource(), new billing2.PaywallPlanMapper(new billing2.SubscriptionPlanDtoMapper()));
        }
        return postApi;
    }

    /**
     * A new WallFactory for each wall fragment, over the shared repositories.
     */
    private app.feed.WallFactory wallFactory() {
        // The factory gets haptic feedback and a friend-account repository made fresh here, plus a
        // new SubscriptionViewModel over the subscription repository alone. Everything else is a
        // shared singleton, so two walls work with the same repositories.
        return new app.feed.WallFactory(application, getAnalytics(), postCache(), app.di.HapticFeedbackProvider.provide(appModule, application),
                getSubscriptionRepository(), getAppRepository(), postApi(), groupRepository(), accountRepository(), notificationHub(),
                eventBus(), hashtagRepository(), playbackSession(),
                FriendAccountRepositoryProvider.provide(appModule, FriendAccountServiceProvider.provide(appModule, retrofit())),
                conversationRepository(), friendRequestsRepository(), postTracker(),
                new subscription.SubscriptionViewModel(getSubscriptionRepository()), paywallSource());
    }

    private app.members.search.SearchFilterManager searchFilterManager;

    /**
     * One filter state for the whole app: the screens that set filters and the members directory
     * that applies them share it.
     */
    private synchronized app.members.search.SearchFilterManager searchFilterManager() {
        // The early return keeps the first instance. Otherwise the assignment both stores the new
        // manager and returns it; the manager parses filters through a chain of mappers down to a
        // field-type parser.
        if (searchFilterManager != null) return searchFilterManager;
        return searchFilterManager = new app.members.search.SearchFilterManager(membersGateway(),
                new app.members.search.FilterSource.FilterSourceMapper(
                        new app.members.search.SearchField.SearchFieldMapper(new app.members.search.FieldType.FieldTypeParser())));
    }

    private uk.co.valroro.feature.archive.data.ArchiveItemDownloader archiveItemDownloader;

    private synchronized uk.co.valroro.feature.archive.data.ArchiveItemDownloader archiveItemDownloader() {
        // The redirect resolver takes the token store and the server URL read at creation. The
        // downloader also gets the raw gsonBuilder() together with retrofit().
        if (archiveItemDownloader == null) archiveItemDownloader = new uk.co.valroro.feature.archive.data.ArchiveItemDownloader(
                application, accountRepository(), new redirect.RedirectResolver(tokenStore(), serverUrl()), gsonBuilder(), retrofit());
        return archiveItemDownloader;
    }

    private archive.ui.ArchiveViewModel archiveViewModel() {
        // One ArchiveImageMapper serves both the metadata mapper and the item mapper. The
        // ArchiveRepository is built anew for each view model; only the paywall source, downloader
        // and post tracker are shared.
        app.archive.ArchiveImageMapper imageMapper = new app.archive.ArchiveImageMapper();
        return new archive.ui.ArchiveViewModel(application, new app.archive.ArchiveRepository(application, retrofit(),
                new app.archive.ArchiveItemMapper(new app.archive.ArchiveMetadataMapper(imageMapper), imageMapper,
                        new PaywallPlanMapper(new SubscriptionPlanDtoMapper())), paywallSource()),
                archiveItemDownloader(), postTracker());
    }

    private app.events.EventsPagerViewModel eventsPagerViewModel() {
        // A new events view model and EventRepository per call. Events map images through a common
        // mapper and buttons through a plan mapper, and the repository also takes an AccountMapper
        // and the paywall source.
        return new app.events.EventsPagerViewModel(new app.event.mapping.EventRepository(retrofit(),
                new app.event.mapping.EventMapper(uk.co.valroro.disciple.core.service.common.CommonImageVersionsMapper_Factory.newInstance(),
                        new app.event.mapping.EventButtonMapper(new PaywallPlanMapper(new SubscriptionPlanDtoMapper()))),
                new AccountMapper(), paywallSource()));
    }

    /**
     * The component of one fragment.
     */
    private final class FragmentCImpl implements FragmentComponent,
            DefaultViewModelFactories.FragmentEntryPoint,
            GeneratedComponent,
            EmailConfirmationInjector,
            PaywallFragmentInjector,
            paywall.PurchaseSuccessDialogInjector,
            LiveStreamFragmentInjector,
            ArchiveFolderInjector,
            groups.GroupsInjector,
            uk.co.valroro.domain.members.list.MembersFragmentInjector,
            uk.co.valroro.domain.members.directory.MembersDirectoryFragmentInjector,
            uk.co.valroro.domain.groupInfo.GroupInfoInjector,
            uk.co.valroro.domain.wall.WallComponent,
            uk.co.valroro.domain.wall.account.AccountWallInjector,
            uk.co.valroro.domain.wall.immersive.WallPagerImmersiveInjector,
            uk.co.valroro.fragment.MenuFragmentInjector,
            messaging.ConversationsFragmentInjector,
            uk.co.valroro.domain.messages.ChatFragment2Injector,
            messaging.ConversationCreateFragmentInjector,
            uk.co.valroro.domain.wall.addpost.PostOnWallInjector,
            app.dialogs.PostSettingsComponent,
            uk.co.valroro.domain.settings.UserSettingsComponent,
            uk.co.valroro.domain.settings.NotificationSettingsComponent,
            uk.co.valroro.domain.settings.email.EmailsSettingsComponent,
            app.changeemail.HiltChangeEmailDialogFragment.Injector,
            app.changename.HiltChangeNameDialogFragment.Injector,
            uk.co.valroro.feature.settings.account.ui.HiltDeleteAccountEntryFragment.DeleteAccountInjector,
            mention.MentionSearchInjector,
            notifications.NotificationCentreInjector,
            uk.co.valroro.domain.events.EventListFragmentInjector,
            uk.co.valroro.domain.events.EventViewFragmentInjector,
            intents.WebViewFragmentInjector,
            uk.co.valroro.domain.article.ArticleFragmentInjector,
            invite.InviteInjector,
            uk.co.valroro.domain.friendsandfollowers.FriendsPagerFragmentInjector,
            friends.FriendsListFragmentInjector,
            uk.co.valroro.domain.livechat.ArtistLiveStreamChatInjector,
            app.dialogs.BandwidthTestComponent,
            app.dialogs.RepositoryComponent,
            app.injection.FragmentInjector,
            uk.co.valroro.domain.post.CommentsInjector,
            app.music.albums.MusicAlbumsComponent,
            album.AlbumInjector,
            uk.co.valroro.domain.video.VideoPlayerComponent,
            app.search.ui.SearchComponent,
            app.search.ui.SearchMembersComponent,
            app.search.ui.SearchArticlesComponent,
            player.PlayerInjector {

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Same factory source as activities: internalFactoryFactory() with no Hilt view
            // models.
            return internalFactoryFactory();
        }

        @Override
        public void inject(uk.co.valroro.domain.wall.addpost.PostOnWallFragment.EntryPoint entryPoint) {
            // Post creation gets the shared post and preview repositories plus connectivity and
            // session singletons. localDataStorage receives the playback session.
            entryPoint.accountRepository = accountRepository();
            entryPoint.appRepository = getAppRepository();
            entryPoint.appConnectivity = appConnectivity();
            entryPoint.network = connectivity();
            entryPoint.previewCardRepository2 = previewCardRepository2();
            entryPoint.postsRepository = postsRepository2();
            entryPoint.localDataStorage = playbackSession();
        }

        @Override
        public void inject(uk.co.valroro.domain.post.CommentsFragmentV2 fragment) {
            // Apart from the SubscriptionViewModel, haptic feedback, ButtonNavigation, stickers
            // repository and billing service made per fragment, each field gets a shared
            // singleton. postsRepository receives postApi(), not postsRepository2().
            fragment.deepLinkExecutor = deepLinkExecutor();
            fragment.appRepository = getAppRepository();
            fragment.discipleEventBus = eventBus();
            fragment.postsCache = postCache();
            fragment.componentProvider = componentProvider();
            fragment.subscriptionVM = new subscription.SubscriptionViewModel(getSubscriptionRepository(), getAppRepository());
            fragment.analyticsEventsFacade = getAnalytics();
            fragment.paywallNavigationFactory = getPaywallNavigationFactory();
            fragment.heptic = app.di.HapticFeedbackProvider.provide(appModule, application);
            fragment.buttonNavigation = uk.co.valroro.disciple.core.deeplink.ButtonNavigation_Factory.newInstance(deepLinkExecutor());
            fragment.postsRepository = postApi();
            fragment.commentsRepository = commentsRepository();
            fragment.accountRepository = accountRepository();
            fragment.stickersRepository = app.di.StickersRepositoryProvider.provide(appModule, app.di.StickersServiceProvider.provide(appModule, retrofit()));
            fragment.billingService = SubscriptionApiProvider.provide(appModule, retrofit());
            fragment.previewCardRepository = previewCardRepository2();
        }

        @Override
        public void inject(app.dialogs.PostSettingsDialogFragment dialog) {
            app.dialogs.PostSettingsInjector.injectPresenter(dialog, accountRepository());
        }

        @Override
        public void inject(mention.UserSearchFragment fragment) {
            // Each mention search fragment gets its own MentionsRepository from separate provider
            // calls, so the user and hashtag searches do not hold the same instance.
            fragment.mentionsRepository = MentionsRepositoryProvider.provide(appModule, SearchServiceProvider.provide(appModule, retrofit()));
        }

        @Override
        public void inject(mention.HashtagSearchFragment fragment) {
            fragment.mentionsRepository = MentionsRepositoryProvider.provide(appModule, SearchServiceProvider.provide(appModule, retrofit()));
        }

        @Override
        public void inject(EmailConfirmationFragment.EmailConfirmationDialogFragment fragment) {
            // Each get() on the provider builds a new EmailConfirmationViewModel.
            fragment.viewModelProvider = DaggerAppComponent.this::emailConfirmationViewModel;
        }

        @Override
        public void inject(paywall.PurchaseDialogs.PurchaseSuccessDialogFragment purchaseSuccessDialogFragment) {
            purchaseSuccessDialogFragment.paywallViewModelProvider = DaggerAppComponent.this::paywallViewModel;
        }

        @Override
        public void inject(PaywallFragment paywallFragment) {
            // The logout action wraps the shared AppDataClearer. The error formatter and toolbar
            // fragment factory are new per fragment, and the provider builds a new
            // PaywallViewModel per get().
            paywallFragment.logOutAction = new LogoutAdapter(appDataClearer());
            paywallFragment.paywallViewModelProvider = DaggerAppComponent.this::paywallViewModel;
            paywallFragment.paywallErrorMapper = new ErrorMessageFormatter(application);
            paywallFragment.deleteAccountFragmentProvider = new app.injection.BackToolbarFragment.ToolbarFragmentFactory();
        }

        @Override
        public void inject(LiveStreamFragment.EntryPoint entryPoint) {
            // Both providers build new view models per get(), but both reach the one
            // chatRepository(), so the chat panel and the stream view model see the same chat.
            entryPoint.chatViewModelProvider = DaggerAppComponent.this::chatViewModel;
            entryPoint.liveStreamViewModelProvider = DaggerAppComponent.this::liveStreamViewModel;
        }

        @Override
        public void inject(uk.co.valroro.domain.livechat.ArtistLiveStreamChatFragment.EntryPoint entryPoint) {
            entryPoint.chatViewModelProvider = DaggerAppComponent.this::chatViewModel;
        }

        @Override
        public void inject(app.dialogs.UpgradeDialogFragment upgradeDialog) {
            // The upgrade dialog receives only the app repository, through its injector helper.
            app.dialogs.RepositoryInjector.injectRepository(upgradeDialog, getAppRepository());
        }

        @Override
        public void inject(app.dialogs.BandwidthTestDialogFragment dialog) {
            // The dialog reports the uplink test to its activity; no listener is set.
        }

        @Override
        public void injectEventList(uk.co.valroro.domain.events.EventListFragment.EntryPoint entryPoint) {
            // Both event screens use eventsPagerViewModel(), which makes a new view model and
            // repository per get(). The list screen also creates a NavigationHandler from
            // requireActivity(), so it must be injected while attached to an activity; otherwise
            // requireActivity() throws IllegalStateException.
            entryPoint.viewModelProvider = DaggerAppComponent.this::eventsPagerViewModel;
            entryPoint.deepLinkExecutor = deepLinkExecutor();
            entryPoint.accountRepository = accountRepository();
            entryPoint.navigationHandler = NavigationHandler.Companion.create(entryPoint.requireActivity());
            entryPoint.buttonNavigation = uk.co.valroro.disciple.core.deeplink.ButtonNavigation_Factory.newInstance(deepLinkExecutor());
            entryPoint.paywallNavigationFactory = getPaywallNavigationFactory();
        }

        @Override
        public void injectEventView(uk.co.valroro.domain.events.EventViewFragment.EntryPoint entryPoint) {
            entryPoint.viewModelProvider = DaggerAppComponent.this::eventsPagerViewModel;
            entryPoint.deepLinkExecutor = deepLinkExecutor();
            entryPoint.accountRepository = accountRepository();
            entryPoint.buttonNavigation = uk.co.valroro.disciple.core.deeplink.ButtonNavigation_Factory.newInstance(deepLinkExecutor());
            entryPoint.paywallNavigationFactory = getPaywallNavigationFactory();
        }

        @Override
        public void inject(uk.co.valroro.domain.webview.WebViewFragment fragment) {
            // The web view and article fragments get the token store through the same
            // WebViewFragmentSetters helper.
            intents.WebViewFragmentSetters.injectLoginDataVault(fragment, tokenStore());
        }

        @Override
        public void injectArticleFragment(uk.co.valroro.domain.article.ArticleFragment.EntryPoint entryPoint) {
            intents.WebViewFragmentSetters.injectLoginDataVault(entryPoint, tokenStore());
            entryPoint.stringProvider = stringResources();
            // Each get() makes a new ArticleViewModel over an article-like service from its own
            // provider calls. The ShareHelper here is a new instance, not shareHelper().
            entryPoint.viewModelProvider = () -> new app.article.ArticleViewModel(
                    ArticleLikeServiceProvider.provide(appModule, ArticleServiceProvider.provide(appModule, retrofit())));
            entryPoint.shareHelper = new app.media.ShareHelper();
            entryPoint.heptic = app.di.HapticFeedbackProvider.provide(appModule, application);
        }

        @Override
        public void inject(ArchiveFolderFragment.EntryPoint entryPoint) {
            // Archive folders get a new view model per get() plus the shared downloader, component
            // provider and paywall navigation factory.
            entryPoint.viewModelProvider = DaggerAppComponent.this::archiveViewModel;
            entryPoint.archiveItemDownloader = archiveItemDownloader();
            entryPoint.billingRepositoryFactory = componentProvider();
            entryPoint.paywallNavigationFactory = getPaywallNavigationFactory();
        }

        @Override
        public void inject(uk.co.valroro.domain.groups.GroupsFragment fragment) {
            // The groups list gets shared singletons only; dashboardHelper receives the string
            // resources.
            fragment.groupsRepository = groupRepository();
            fragment.startupRepository = startupDataSource();
            fragment.appRepository = getAppRepository();
            fragment.accountNotificationsRepository = notificationHub();
            fragment.dashboardHelper = stringResources();
        }

        @Override
        public void inject(uk.co.valroro.domain.members.list.MembersFragment.EntryPoint entryPoint) {
            entryPoint.membersGateway = membersGateway();
            entryPoint.friendRequestsRepository = friendRequestsRepository();
            entryPoint.eventBus = eventBus();
            entryPoint.appRepository = getAppRepository();
            // The provider builds a new MembersViewModel per get() from the same gateway, friend
            // requests repository and event bus the fragment also receives directly.
            entryPoint.viewModelProvider = () -> new app.members2.MembersViewModel(membersGateway(), friendRequestsRepository(), eventBus());
        }

        @Override
        public void inject(uk.co.valroro.domain.members.directory.MembersDirectoryFragment.EntryPoint entryPoint) {
            entryPoint.accountRepository = accountRepository();
            // The fragment and each view model it creates hold searchFilterManager(), the instance
            // the filters activity also receives.
            entryPoint.filtersDataSource = searchFilterManager();
            entryPoint.viewModelProvider = () -> new app.members.directory.MembersDirectoryVM(membersGateway(), searchFilterManager(),
                    conversationRepository(), new app.members.directory.DirectoryItem.DirectoryItemMapper(), new app.members.search.SearchParamBuilder());
        }

        @Override
        public void inject(uk.co.valroro.domain.groupInfo.GroupInfoFragment.EntryPoint entryPoint) {
            // Group info uses the same filters instance, and its provider builds a new
            // GroupMembersViewModel per get(). The navigation handler needs the fragment attached
            // so that requireActivity() succeeds.
            groupmembers.GroupInfoFragmentInjector.injectFiltersDataSource(entryPoint, searchFilterManager());
            groupmembers.GroupInfoFragmentInjector.injectViewModelProvider(entryPoint, () -> new groupmembers.GroupMembersViewModel(membersGateway(), groupRepository(), postTracker(), eventBus()));
            groupmembers.GroupInfoFragmentInjector.injectAccountRepository(entryPoint, accountRepository());
            groupmembers.GroupInfoFragmentInjector.injectAppRepository(entryPoint, getAppRepository());
            groupmembers.GroupInfoFragmentInjector.injectAppConnectivityError(entryPoint, appConnectivity());
            groupmembers.GroupInfoFragmentInjector.injectNavigationHandler(entryPoint, NavigationHandler.Companion.create(entryPoint.requireActivity()));
        }

        @Override
        public void inject(uk.co.valroro.domain.wall.WallFragmentV2.EntryPoint entryPoint) {
            // Each wall fragment gets a new WallFactory (see wallFactory()) and a new
            // ButtonNavigation over the shared deep link executor.
            entryPoint.wallFactory = wallFactory();
            entryPoint.deepLinkExecutor = deepLinkExecutor();
            entryPoint.buttonNavigation = uk.co.valroro.disciple.core.deeplink.ButtonNavigation_Factory.newInstance(deepLinkExecutor());
            entryPoint.filtersDataSource = searchFilterManager();
            entryPoint.inviteTracker = inviteTracker();
        }

        @Override
        public void inject(uk.co.valroro.domain.wall.account.AccountWallFragmentV2.EntryPoint entryPoint) {
            // The avatar picker is bound to the hosting activity at injection time, so the
            // fragment must already be attached. The remaining fields match the plain wall.
            entryPoint.imageUploadHelper = new app.account.AvatarPicker(entryPoint.requireActivity(), accountRepository());
            entryPoint.wallFactory = wallFactory();
            entryPoint.deepLinkExecutor = deepLinkExecutor();
            entryPoint.buttonNavigation = uk.co.valroro.disciple.core.deeplink.ButtonNavigation_Factory.newInstance(deepLinkExecutor());
            entryPoint.filtersDataSource = searchFilterManager();
            entryPoint.inviteTracker = inviteTracker();
        }

        @Override
        public void inject(uk.co.valroro.domain.wall.immersive.WallPagerImmersiveFragment.EntryPoint entryPoint) {
            entryPoint.paywallNavigationFactory = getPaywallNavigationFactory();
            // The post element factory is assigned first. The provider lambda reads
            // entryPoint.postElementFactory when get() runs, so each GroupDetailViewModel uses the
            // factory stored on the fragment at that moment.
            entryPoint.postElementFactory = new app.ui.postweb.PostElementFactory(application, getSubscriptionRepository());
            entryPoint.viewModelProvider = () -> new app.groupdetail.GroupDetailViewModel(application, accountRepository(),
                    hashtagRepository(), postsRepository2(), groupRepository(), entryPoint.postElementFactory);
            entryPoint.analyticsEventsFacade = getAnalytics();
            // The pager adapter is built once per injection over the analytics facade, the deep
            // link executor, the shared video chain repository and a handler for the hosting
            // activity.
            entryPoint.immersiveWallPagerAdapter = new app.ui.postweb.PostWallAdapter(getAnalytics(), deepLinkExecutor(),
                    videoChainRepository(), NavigationHandler.Companion.create(entryPoint.requireActivity()));
        }

        @Override
        public void inject(uk.co.valroro.fragment.MenuFragment.EntryPoint entryPoint) {
            // The menu options provider builds a new MenuViewModel per get() over the app
            // repository, notification hub and invite tracker.
            app.fragment.MenuFragmentInjector.setOptionsProvider(entryPoint, () -> new app.fragment.MenuViewModel(getAppRepository(), notificationHub(), inviteTracker()));
            app.fragment.MenuFragmentInjector.setDeepLinkExecutor(entryPoint, deepLinkExecutor());
            app.fragment.MenuFragmentInjector.setAppRepository(entryPoint, getAppRepository());
        }

        @Override
        public void inject(uk.co.valroro.domain.messages.ConversationsFragment fragment) {
            // The conversations and chat screens both take viewModelMessages() as their factory,
            // and each call yields a new ViewModelMessages.
            messaging.ConversationsFragmentSetters.injectViewModelFactory(fragment, DaggerAppComponent.this::viewModelMessages);
            messaging.ConversationsFragmentSetters.injectFactory(fragment, accountRepository());
        }

        @Override
        public void inject(uk.co.valroro.domain.invite.InviteFragment fragment) {
            fragment.accountRepository = accountRepository();
            fragment.inviteTracker = inviteTracker();
        }

        @Override
        public void inject(uk.co.valroro.domain.messages.ConversationCreateFragment fragment) {
            messaging.ConversationCreateFragmentSetters.injectConversationsRepository(fragment, conversationRepository());
            messaging.ConversationCreateFragmentSetters.injectFriendRequestsRepository(fragment, friendRequestsRepository());
            // The error dialog helper and its message mapper are new per fragment; both
            // repositories are shared.
            messaging.ConversationCreateFragmentSetters.injectErrorDialogHelper(fragment,
                    new friends.ErrorDialogHelper(new friends.ErrorDialogHelper.ErrorMessageMapper(application)));
        }

        @Override
        public void inject(uk.co.valroro.domain.messages.ChatFragment2.EntryPoint entryPoint) {
            messaging.ChatFragmentSetters.injectViewModelFactory(entryPoint, DaggerAppComponent.this::viewModelMessages);
        }

        @Override
        public void inject(uk.co.valroro.domain.settings.UserSettingsFragment2.EntryPoint entryPoint) {
            // User settings get shared singletons only, including the AppDataClearer used for
            // logout.
            entryPoint.appRepository = getAppRepository();
            entryPoint.clearAppDataAndLogout = appDataClearer();
            entryPoint.subscriptionRepository = getSubscriptionRepository();
            entryPoint.accountRepository = accountRepository();
            entryPoint.paywallNavigationFactory = getPaywallNavigationFactory();
            entryPoint.billingRepositoryFactory = componentProvider();
        }

        @Override
        public void inject(uk.co.valroro.domain.settings.NotificationSettingsFragment.EntryPoint entryPoint) {
            // Notification settings share the settings interactor with the change-email and
            // change-name dialogs.
            entryPoint.settingsRepository = settingsInteractor();
            entryPoint.accountRepository = accountRepository();
            entryPoint.postTracker = postTracker();
        }

        @Override
        public void inject(uk.co.valroro.domain.settings.email.EmailsSettingsFragment.EntryPoint entryPoint) {
            // Each get() builds a new EmailSettingsViewModel over the account and app
            // repositories.
            entryPoint.viewModelProvider = () -> new app.changeemail.EmailSettingsViewModel(accountRepository(), getAppRepository());
        }

        @Override
        public void inject(uk.co.valroro.feature.settings.account.ui.HiltDeleteAccountEntryFragment fragment) {
            // Both delete-account entry points are DeleteAccountFragment subtypes and go through
            // the same helper.
            injectDeleteAccountFragment(fragment);
        }

        /** The delete account screen the paywall opens, with a toolbar that goes back. */
        @Override
        public void inject(app.injection.BackToolbarFragment fragment) {
            injectDeleteAccountFragment(fragment);
        }

        private void injectDeleteAccountFragment(app.account.dialogs.DeleteAccountFragment fragment) {
            // One provider instance is given to both the fragment and AccountDialogs. Each get()
            // builds a new DeleteAccountViewModel with its own page factory and a delete action
            // over gsonBuilder() and retrofit().
            javax.inject.Provider<app.account.dialogs.DeleteAccountViewModel> viewModels = () -> new app.account.dialogs.DeleteAccountViewModel(
                    new uk.co.valroro.feature.settings.account.ui.DeleteAccountPageFactory(application), paywallSource(),
                    new domain.DeleteAccountAction(new uk.co.valroro.feature.settings.account.data.DeleteAccountNetwork(gsonBuilder(), retrofit())));
            fragment.viewModelProvider = viewModels;
            // backNavigation is assigned before AccountDialogs is built because the dialogs
            // receive the same object. The ClearAppDataController gets a LogoutUseCase made here
            // from the shared singletons, separate from the one inside appDataClearer().
            fragment.backNavigation = new app.account.dialogs.BackNavigation();
            fragment.deletePageDialogs = new app.account.dialogs.AccountDialogs(viewModels, fragment.backNavigation,
                    new app.account.dialogs.ClearAppDataController(new LogoutUseCase(playbackSession(), gcmManager(), accountRepository(),
                            groupRepository(), liveStreamManager(), notificationHub(), tokenStore(), new UserState.Storage(application))));
        }

        @Override
        public void inject(app.changeemail.ChangeEmailDialogFragment dialog) {
            // The change-email and change-name dialogs both get the shared account repository and
            // settings interactor.
            dialog.accountRepository = accountRepository();
            dialog.settingsRepository = settingsInteractor();
        }

        @Override
        public void inject(app.changename.ChangeNameDialogFragment dialog) {
            dialog.accountRepository = accountRepository();
            dialog.settingsRepository = settingsInteractor();
        }

        @Override
        public void injectFriendsPager(uk.co.valroro.domain.friendsandfollowers.FriendsPagerFragment.EntryPoint entryPoint) {
            // The friends pager and the simple friends list both use friendViewModel(), so each
            // get() yields a new FriendViewModel; the error dialog helper is new per fragment.
            entryPoint.errorDialogHelper = new friends.ErrorDialogHelper(new friends.ErrorDialogHelper.ErrorMessageMapper(application));
            entryPoint.appConnectivityError = appConnectivity();
            entryPoint.viewModelProvider = DaggerAppComponent.this::friendViewModel;
        }

        @Override
        public void inject(friends.FriendsListFragment.SimpleFriendsListFragment fragment) {
            fragment.appRepository = getAppRepository();
            fragment.viewModelProvider = DaggerAppComponent.this::friendViewModel;
        }

        @Override
        public void inject(uk.co.valroro.domain.music.albums.MusicAlbumsFragment fragment) {
            // Album lists get shared singletons only: connectivity errors, subscriptions, paywall
            // navigation and the music album service.
            app.music.albums.MusicAlbumsFragmentInjector.injectAppConnectivityError(fragment, appConnectivity());
            app.music.albums.MusicAlbumsFragmentInjector.injectSubscriptionRepository(fragment, getSubscriptionRepository());
            app.music.albums.MusicAlbumsFragmentInjector.injectPaywallNavigationFactory(fragment, getPaywallNavigationFactory());
            app.music.albums.MusicAlbumsFragmentInjector.injectRepository(fragment, musicAlbumService());
        }

        @Override
        public void inject(app.video.player.ExoPlayerFragment fragment) {
            // The player uses the shared video chain repository and live stream logger. Its
            // provider builds a new VodViewModel per get() over the playback session and
            // postsRepository2().
            fragment.videoRepository = videoChainRepository();
            fragment.logger = getLiveStreamLogger();
            fragment.viewModelProvider = () -> new app.video.player.VodViewModel(application, playbackSession(), postsRepository2());
            fragment.localDataStorage = playbackSession();
        }

        @Override
        public void inject(uk.co.valroro.domain.video.VideoPlayerFragment2.EntryPoint entryPoint) {
            entryPoint.postTracker = postTracker();
            // Each get() builds a new VideoPlayerViewModel over the shared video chain repository.
            entryPoint.viewModelProvider = () -> new video.player.VideoPlayerViewModel(videoChainRepository());
        }

        @Override
        public void inject(uk.co.valroro.domain.music.trackview.MusicTrackFragment fragment) {
            // A new AlbumSelectionStore per fragment serves as its download progress monitor, and
            // the album view model is new per get().
            fragment.viewModelProvider = () -> new app.album.AlbumViewModel(musicAlbumService());
            fragment.downloadProgressMonitor = new albums.AlbumSelectionStore();
            fragment.stringProvider = stringResources();
        }

        @Override
        public void inject(uk.co.valroro.domain.notificationcentre.NotificationCentreFragment fragment) {
            // The notification centre gets the shared post tracker, deep link executor and
            // notification activity history.
            fragment.postTracker = postTracker();
            fragment.deepLinkExecutor = deepLinkExecutor();
            fragment.activitiesRepository = notificationActivityRepository();
        }

        @Override
        public void injectSearch(uk.co.valroro.domain.search.SearchFragment fragment) {
            // All three search fragments take searchViewModel() as their provider, so each get()
            // builds a new SearchViewModel. The members search gets no paywall navigation factory,
            // and only the articles search gets the subscription repository.
            app.search.ui.SearchFragmentInjector.injectAccountRepository(fragment, accountRepository());
            app.search.ui.SearchFragmentInjector.injectNavigator(fragment, getPaywallNavigationFactory());
            app.search.ui.SearchFragmentInjector.injectPostTracker(fragment, postTracker());
            app.search.ui.SearchFragmentInjector.injectViewModelProvider(fragment, DaggerAppComponent.this::searchViewModel);
        }

        @Override
        public void injectSearchMembers(uk.co.valroro.domain.search.SearchMembersFragment fragment) {
            app.search.ui.SearchMembersFragmentInjector.injectAccountRepository(fragment, accountRepository());
            app.search.ui.SearchMembersFragmentInjector.injectPostTracker(fragment, postTracker());
            app.search.ui.SearchMembersFragmentInjector.injectViewModelProvider(fragment, DaggerAppComponent.this::searchViewModel);
        }

        @Override
        public void injectSearchArticles(uk.co.valroro.domain.search.SearchArticlesFragment fragment) {
            app.search.ui.SearchArticlesFragmentInjector.injectPaywallNavigationFactory(fragment, getPaywallNavigationFactory());
            app.search.ui.SearchArticlesFragmentInjector.injectPostTracker(fragment, postTracker());
            app.search.ui.SearchArticlesFragmentInjector.injectSubscriptionRepository(fragment, getSubscriptionRepository());
            app.search.ui.SearchArticlesFragmentInjector.injectViewModelProvider(fragment, DaggerAppComponent.this::searchViewModel);
        }
    }

    private app.search.ui.SearchViewModel searchViewModel() {
        // Shares one ArchiveImageMapper between the metadata and item mappers, as
        // archiveViewModel() does, but uses ArchiveRepository2, which takes no application.
        app.archive.ArchiveImageMapper imageMapper = new app.archive.ArchiveImageMapper();
        return new app.search.ui.SearchViewModel(application, hashtagRepository(), groupRepository(), conversationRepository(),
                new app.archive.ArchiveRepository2(retrofit(), new app.archive.ArchiveItemMapper(new app.archive.ArchiveMetadataMapper(imageMapper),
                        imageMapper, new PaywallPlanMapper(new SubscriptionPlanDtoMapper())), paywallSource()));
    }

    private friends.FriendViewModel friendViewModel() {
        // A new FriendViewModel per call over a friends service wrapped by appModule's
        // ServiceModule, together with the shared friend requests and account repositories.
        return new friends.FriendViewModel(app.di.ServiceModule.provideService(appModule, FriendsServiceProvider.provide(appModule, retrofit())),
                friendRequestsRepository(), accountRepository());
    }

    private app.video.VideoChainRepository videoChainRepository;

    private synchronized app.video.VideoChainRepository videoChainRepository() {
        if (videoChainRepository == null) {
            // The video ads service takes okHttpClient(), the same client retrofit() is built on,
            // in addition to retrofit() itself.
            videoChainRepository = VideoChainRepositoryProvider.provide(appModule, app.di.VideoAdsServiceProvider.provide(appModule, retrofit(), okHttpClient()));
        }
        return videoChainRepository;
    }

    private uk.co.valroro.domain.messages.ViewModelMessages viewModelMessages() {
        // A new message view model per call over conversations, friend requests, the account
        // repository, the notification hub and retrofit().
        return new uk.co.valroro.domain.messages.ViewModelMessages(conversationRepository(),
                friendRequestsRepository(), accountRepository(), notificationHub(), retrofit());
    }

    /**
     * The component of one service.
     */
    private final class ServiceCImpl extends app.di.AnalyticsServiceComponent implements ServiceComponent, GeneratedComponent, AnalyticsService_GeneratedInjector,
            uk.co.valroro.domain.music.player.service.MediaPlayerServiceInjector {
        @Override
        public void inject(uk.co.valroro.domain.music.player.service.MediaPlayerService3 service) {
            // The music player service gets a new music repository and a redirect resolver over
            // the token store and the server URL as read at injection.
            service.presenter = new player.MusicRepositoryImpl();
            service.redirectHeadRequest = new redirect.RedirectResolver(tokenStore(), serverUrl());
        }

        @Override
        public void injectAnalyticsService(AnalyticsService analyticsService) {
            // The analytics service gets the shared app and account repositories through its
            // members injector.
            AnalyticsService_MembersInjector.injectAppRepository(analyticsService, getAppRepository());
            AnalyticsService_MembersInjector.injectAccountRepository(analyticsService, accountRepository());
        }
    }
}
