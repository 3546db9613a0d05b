/*
 * Writes dependencies into the fields of a BaseActionBarActivity, one static method per field.
 * Each method assigns its argument directly and checks nothing, so passing null leaves that field
 * null. The class holds no state, and each method touches only its own field. The calls may
 * therefore run in any order, and a repeated call just overwrites the earlier value.
 * BaseActionBarActivity lives in another package, so every field assigned here has to be public
 * for these writes to compile.
 */
package app.badge;

import account.AccountRepository;
import app.account2.NotificationHub;
import app.di.AppConnectivity;
import app.di.AppDataClearer;
import app.hashtags2.HashtagRepository;
import app.livestream2.LiveStreamManager;
import app.messaging2.MessagingService;
import app.musicalbum.MusicAlbumService;
import app.picker.ActivityResultHandler;
import app.settings.SettingsInteractor;
import app.media.NavigationHandler;
import app.media.PermissionRequester;
import app.media.ShareHelper;
import app.media.StringResources;
import app.upload.LocationTracker;
import billing7.SubscriptionRepository;
import di.ComponentProvider;
import playback2.PlaybackSession;
import pubnub.PubnubKeyProvider;
import session.SessionEvents;
import startup3.StartupDataSource;
import uk.co.valroro.activity.BaseActionBarActivity;
import uk.co.valroro.api.MessageServiceInstantiate;
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor;
import uk.co.valroro.disciple.core.repository.app.AppRepository;
import events.EventBus;
import gcm.GcmManager;

/**
 * Final and made only of static methods, so callers use it without an instance and it cannot be
 * subclassed.
 */
public final class BaseActivityInjector {
  /**
   * The NotificationHub argument lands in the field accountNotificationRepository. Field names
   * here mostly follow the method names rather than the argument types.
   */
  public static void injectAccountNotificationRepository(BaseActionBarActivity instance, NotificationHub accountNotificationRepository) {
    instance.accountNotificationRepository = accountNotificationRepository;
  }

  public static void injectAccountRepository(BaseActionBarActivity instance, AccountRepository accountRepository) {
    instance.accountRepository = accountRepository;
  }

  public static void injectActivityResultRouter(BaseActionBarActivity instance, ActivityResultHandler activityResultRouter) {
    instance.activityResultRouter = activityResultRouter;
  }

  public static void injectAppConnectivityError(BaseActionBarActivity instance, AppConnectivity appConnectivityError) {
    instance.appConnectivityError = appConnectivityError;
  }

  public static void injectAppRepository(BaseActionBarActivity instance, AppRepository appRepository) {
    instance.appRepository = appRepository;
  }

  /**
   * A ComponentProvider is stored as billingRepositoryFactory; its type, not its name, decides
   * what can be called on it.
   */
  public static void injectBillingRepositoryFactory(BaseActionBarActivity instance, ComponentProvider billingRepositoryFactory) {
    instance.billingRepositoryFactory = billingRepositoryFactory;
  }

  /**
   * The same AppDataClearer type is also written to a field of the same name on
   * InvisibleLogoutActivityHelper, by that class's own injector.
   */
  public static void injectClearAppDataAndLogout(BaseActionBarActivity instance, AppDataClearer clearAppDataAndLogout) {
    instance.clearAppDataAndLogout = clearAppDataAndLogout;
  }

  public static void injectDeepLinkExecutor(BaseActionBarActivity instance, DeepLinkExecutor deepLinkExecutor) {
    instance.deepLinkExecutor = deepLinkExecutor;
  }

  /**
   * A LocationTracker is stored under the name discipleLocationService.
   */
  public static void injectDiscipleLocationService(BaseActionBarActivity instance, LocationTracker discipleLocationService) {
    instance.discipleLocationService = discipleLocationService;
  }

  public static void injectEventBus(BaseActionBarActivity instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectGcmManager(BaseActionBarActivity instance, GcmManager gcmManager) {
    instance.gcmManager = gcmManager;
  }

  public static void injectHashtagRepository(BaseActionBarActivity instance, HashtagRepository hashtagRepository) {
    instance.hashtagRepository = hashtagRepository;
  }

  public static void injectLiveStreamRepository(BaseActionBarActivity instance, LiveStreamManager liveStreamRepository) {
    instance.liveStreamRepository = liveStreamRepository;
  }

  /**
   * The field localDataStorage holds a PlaybackSession.
   */
  public static void injectLocalDataStorage(BaseActionBarActivity instance, PlaybackSession localDataStorage) {
    instance.localDataStorage = localDataStorage;
  }

  /**
   * Writes to the field messageServiceInstantiate; messageService is only the name of the method
   * and its parameter.
   */
  public static void injectMessageService(BaseActionBarActivity instance,
      MessageServiceInstantiate messageService) {
    instance.messageServiceInstantiate = messageService;
  }

  /**
   * Separate from the MessageServiceInstantiate above: the activity keeps both, in two fields of
   * different types.
   */
  public static void injectMessagingService(BaseActionBarActivity instance,
      MessagingService messagingService) {
    instance.messagingService = messagingService;
  }

  public static void injectMusicRepository(BaseActionBarActivity instance, MusicAlbumService musicRepository) {
    instance.musicRepository = musicRepository;
  }

  public static void injectNavigationHandler(BaseActionBarActivity instance,
      NavigationHandler navigationHandler) {
    instance.navigationHandler = navigationHandler;
  }

  public static void injectPermissionHelper(BaseActionBarActivity instance,
      PermissionRequester permissionHelper) {
    instance.permissionHelper = permissionHelper;
  }

  /**
   * A PubnubKeyProvider is kept under the name pubnubRepository.
   */
  public static void injectPubnubRepository(BaseActionBarActivity instance,
      PubnubKeyProvider pubnubRepository) {
    instance.pubnubRepository = pubnubRepository;
  }

  /**
   * A SessionEvents instance is stored as sessionObserver.
   */
  public static void injectSessionObserver(BaseActionBarActivity instance,
      SessionEvents sessionObserver) {
    instance.sessionObserver = sessionObserver;
  }

  public static void injectSettingsRepository(BaseActionBarActivity instance,
      SettingsInteractor settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectShareHelper(BaseActionBarActivity instance,
      ShareHelper shareHelper) {
    instance.shareHelper = shareHelper;
  }

  public static void injectStartupRepository(BaseActionBarActivity instance,
      StartupDataSource startupRepository) {
    instance.startupRepository = startupRepository;
  }

  /**
   * The StringResources argument goes into the field stringProvider, so the field name and the
   * method name differ here.
   */
  public static void injectStringResources(BaseActionBarActivity instance,
      StringResources stringResources) {
    instance.stringProvider = stringResources;
  }

  public static void injectSubscriptionRepository(BaseActionBarActivity instance,
      SubscriptionRepository subscriptionRepository) {
    instance.subscriptionRepository = subscriptionRepository;
  }
}
