/*
 * Replacement for the app's backend (stub, not the real service): the in-memory state of the
 * local REST server in BackendServer, used by the tests and the start command. It creates its own
 * seed data at start: one configuration (a free app), one paywall, one user with a complete
 * profile and one session for that user.
 */
package backend;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    /** Session lifetime; an older session answers 403, which the app takes as "refresh". */
    static final long SESSION_DAYS = 30;

    /** The bucket the app's uploads go to (S3 replacement). */
    static final String UPLOAD_BUCKET = "odins-uploads";

    public final Config config = new Config();
    public final Paywall paywall = new Paywall();
    /** The in-app products (one-off, not subscriptions) that the backend sells; an area adds its own. */
    public final java.util.Set<String> inAppProducts = ConcurrentHashMap.newKeySet();
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final User seedUser;
    private final Session seedSession;
    private volatile boolean failing;
    private long nextUserId = 1;

    Store(String baseUrl) {
        config.legal.termsConditions = new LegalDocument(1, baseUrl + "legal/terms_conditions");
        config.legal.privacyPolicy = new LegalDocument(1, baseUrl + "legal/privacy_policy");
        config.legal.onboarding = new LegalDocument(1, baseUrl + "legal/onboarding");
        seedUser = addUser("fan@example.com", "Sam Fan");
        seedUser.onboardingCompleted = true;
        seedUser.emailConfirmed = true;
        seedUser.bornAt = "1990-05-01T00:00:00.000Z";
        seedUser.agreedLegal = new AgreedLegal(config.legal.privacyPolicy.version, config.legal.termsConditions.version);
        seedSession = openSession(seedUser);
    }

    public User seedUser() {
        return seedUser;
    }

    public Session seedSession() {
        return seedSession;
    }

    /** HARD upgrade when this is above the app's version name. */
    public void setMinSupportedVersion(String androidVersion) {
        config.minSupportedVersion.android = androidVersion;
    }

    /** SOFT upgrade for an enterprise build whose version is below this one; null removes it. */
    public void setEnterpriseDistribution(String androidInstallUrl, String androidInstallVersion) {
        config.enterpriseDistribution = androidInstallVersion == null ? null
                : new EnterpriseDistribution(androidInstallUrl, androidInstallVersion);
    }

    /** The app counts as premium when the configuration enables both subscriptions and the forced trial. */
    public void setPremiumRequired(boolean premium) {
        config.subscriptionsEnabled = premium;
        config.forcedTrialEnabled = premium;
    }

    /** While set, the server answers every request with 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    boolean isFailing() {
        return failing;
    }

    public synchronized User addUser(String email, String displayName) {
        User user = new User();
        user.id = nextUserId++;
        user.email = email;
        user.displayName = displayName;
        user.accessibleWalls.add(Config.MAIN_WALL);
        user.unreadPostCounts.put(Config.MAIN_WALL, 0);
        users.put(user.id, user);
        return user;
    }

    /** Forgets the user (a deleted account). */
    void removeUser(User user) {
        users.remove(user.id);
    }

    User user(long id) {
        return users.get(id);
    }

    /** The user with this email, whatever its case, or null. */
    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Every user, in no particular order (a copy). */
    List<User> users() {
        return new ArrayList<>(users.values());
    }

    Session openSession(User user) {
        Session session = new Session(UUID.randomUUID().toString(), user.id);
        session.renew();
        sessions.put(session.secretId, session);
        return session;
    }

    /** The live session with this id and secret, or null when unknown, wrong or expired. */
    Session session(String secretId, String secret) {
        Session session = sessions.get(secretId);
        if (session == null || !session.secret.equals(secret) || session.expiresAt().isBefore(Instant.now())) {
            return null;
        }
        return session;
    }

    /** Renews a session, expired or not, when its secret and refresh token match; else null. */
    synchronized Session refresh(String secretId, String secret, String refreshToken) {
        Session session = sessions.get(secretId);
        if (session == null || !session.secret.equals(secret) || !session.refreshToken.equals(refreshToken)) {
            return null;
        }
        session.renew();
        return session;
    }

    /** Ends a session: its token and its refresh are refused from now on. */
    public void endSession(Session session) {
        sessions.remove(session.secretId);
    }

    /** Whether the session is still open (not ended, not expired). */
    public boolean isLive(Session session) {
        return session(session.secretId, session.secret) != null;
    }

    /** Ends every session of the user (log-out, a deleted account). */
    public void endSessionsOf(User user) {
        sessions.values().removeIf(session -> session.userId == user.id);
    }

    /** A session as the app stores it (AuthenticationTokenDto). */
    public static class Session {
        public final String secretId;
        public String secret;
        public String refreshToken;
        public String expires;
        final transient long userId;

        Session(String secretId, long userId) {
            this.secretId = secretId;
            this.userId = userId;
        }

        void renew() {
            secret = UUID.randomUUID().toString();
            refreshToken = UUID.randomUUID().toString();
            expires = Instant.now().plus(SESSION_DAYS, ChronoUnit.DAYS).toString();
        }

        Instant expiresAt() {
            return Instant.parse(expires);
        }
    }

    /** The account as the app reads it (AccountDto / UserAccountDto); relationship is added per viewer. */
    public static class User {
        public long id;
        public String email;
        public String displayName;
        public String sex = "female";
        public String bornAt;
        public boolean canPush = true;
        public List<String> accessibleWalls = new ArrayList<>();
        public String role = "user";
        public boolean verified;
        public boolean emailConfirmationRequired;
        public boolean emailConfirmed;
        public boolean followable = true;
        public int friendsCount;
        public int followersCount;
        public int followedUsersCount;
        public List<Object> customUserValues = new ArrayList<>();
        public boolean trialTaken;
        public AgreedLegal agreedLegal;
        public boolean onboardingCompleted;
        public String subscriptionStatus = "none";
        public String location;
        /** The avatar (AccountAvatarDto) PeopleRoutes made from an upload, or null. */
        public Object avatar;
        // Server-side state reported by /api/v1/startup, not part of the account JSON.
        transient Map<String, Integer> unreadPostCounts = new LinkedHashMap<>();
        transient int unreadMessagesCount;
        transient int friendRequestsCount;
        transient int unreadActivitiesCount;
        transient List<Object> ownedProducts = new ArrayList<>();
        transient List<Object> ownedSubscriptions = new ArrayList<>();
        transient List<Object> ownedWebSubscriptions = new ArrayList<>();

        /** A subscription to the plan bought on the web, running for another month. */
        public void subscribeOnWeb(String planName) {
            Map<String, Object> subscription = new LinkedHashMap<>();
            subscription.put("current_period_end", Instant.now().plus(30, ChronoUnit.DAYS).toString());
            subscription.put("web_subscription", Map.of("name", planName));
            ownedWebSubscriptions.add(subscription);
        }
        transient List<Object> onHoldAndroidSubscriptionPurchases = new ArrayList<>();
    }

    public static class AgreedLegal {
        public int privacyPolicyVersion;
        public int termsConditionsVersion;

        AgreedLegal(int privacyPolicyVersion, int termsConditionsVersion) {
            this.privacyPolicyVersion = privacyPolicyVersion;
            this.termsConditionsVersion = termsConditionsVersion;
        }
    }

    /** GET /api/v1/configuration (ConfigurationDto, ConfigDto). */
    public static class Config {
        static final String MAIN_WALL = "main";

        public String artistShortName = "Odins";
        public String artistLongName = "Odins Community";
        public boolean subscriptionsEnabled;
        public boolean forcedTrialEnabled;
        public boolean premiumAuthorisationEnabled;
        public boolean livestreamPremiumRequired;
        public boolean friendsMessagingEnabled = true;
        public boolean emailConfirmationEnabled;
        public boolean emailNotificationsEnabled = true;
        public boolean loginUsingMagicLinks;
        public boolean registrationInvitationOnly;
        public boolean threadedCommentsEnabled = true;
        public boolean gifUploadEnabled = true;
        public boolean invitationLinkMoreMenuEnabled = true;
        public Map<String, String> colors = new LinkedHashMap<>();
        public List<Section> navigation = new ArrayList<>();
        public Section homeNavigationItem = new Section("home", "Groups", null);
        public Legal legal = new Legal();
        public MinSupportedVersion minSupportedVersion = new MinSupportedVersion();
        public EnterpriseDistribution enterpriseDistribution;
        public Pubnub pubnub = new Pubnub();
        public Hashtags hashtags = new Hashtags();
        public Map<String, String> analytics;

        Config() {
            String[][] palette = {
                {"top_bar_background", "#1E2A38"}, {"top_bar_text", "#FFFFFF"},
                {"wall_background", "#EEF1F4"}, {"wall_text", "#1E2A38"},
                {"wall_detail", "#6B7785"}, {"wall_tint", "#C8102E"},
                {"post_background", "#FFFFFF"}, {"post_text", "#1E2A38"},
                {"post_detail", "#6B7785"}, {"post_tint", "#C8102E"},
            };
            for (String[] colour : palette) {
                colors.put(colour[0], colour[1]);
            }
            navigation.add(new Section("home", "Groups", null));
            navigation.add(new Section("wall", "Wall", MAIN_WALL));
            navigation.add(new Section("events", "Events", null));
            navigation.add(new Section("friends", "Friends", null));
            navigation.add(new Section("support", "Support", null));
        }
    }

    /** A navigation entry (SectionDto); type is a SectionDto.SectionType name. */
    public static class Section {
        public String type;
        public String title;
        public String wallId;
        public String url;
        public String archiveFolderId;
        public String link;

        Section(String type, String title, String wallId) {
            this.type = type;
            this.title = title;
            this.wallId = wallId;
        }
    }

    public static class Legal {
        public LegalDocument termsConditions;
        public LegalDocument privacyPolicy;
        public LegalDocument onboarding;
    }

    public static class LegalDocument {
        public int version;
        public String url;

        LegalDocument(int version, String url) {
            this.version = version;
            this.url = url;
        }
    }

    public static class MinSupportedVersion {
        public String android = "0";
    }

    public static class EnterpriseDistribution {
        public String androidInstallUrl;
        public String androidInstallVersion;

        EnterpriseDistribution(String androidInstallUrl, String androidInstallVersion) {
            this.androidInstallUrl = androidInstallUrl;
            this.androidInstallVersion = androidInstallVersion;
        }
    }

    /** Channel names (PubnubChannelNamesDto); no subscribe key, as no PubNub service runs here. */
    public static class Pubnub {
        public String prefix = "odins_";
        public String channelControl = "control";
        public String channelControlV2 = "control_v2";
        public String channelPresence = "presence";
        public String channelLivestream = "livestream";
        public String subscribeKey = "sub-c-odins";
    }

    public static class Hashtags {
        public boolean enabled = true;
    }

    /** GET /api/v2/paywall (PaywallDto). */
    public static class Paywall {
        public String paywallHeading = "Go premium";
        public String paywallDescription = "Every post, stream and file of the community.";
        public String paywallAndroidDetails = "Billed through Google Play; cancel at any time.";
        public List<Plan> plans = new ArrayList<>(List.of(new Plan()));
    }

    /** A plan (SubscriptionPlanDto); the Android subscription is keyed by the app's package. */
    public static class Plan {
        public String name = "premium";
        public String title = "Premium";
        public String description = "Monthly membership";
        public String cta = "Join";
        public List<AndroidSubscription> androidSubscriptions =
                new ArrayList<>(List.of(new AndroidSubscription("uk.co.valroro.odins", "premium_monthly")));
    }

    public static class AndroidSubscription {
        public String packageName;
        public String subscriptionId;

        AndroidSubscription(String packageName, String subscriptionId) {
            this.packageName = packageName;
            this.subscriptionId = subscriptionId;
        }
    }
}
