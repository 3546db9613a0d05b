/*
 * Replacement for the app's backend (stub, not the real service): the main screen's platform
 * endpoints. The notifications badge's count, the PubNub publish key, the device's push token and
 * notifications flag, the account update that carries the device's location, and the analytics events the app sends (the tracking endpoint and the batch
 * URL that the configuration names). A user's counts go out on the user's updates channel of the
 * PubNub network's replacement, as the app's NotificationHub reads them.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformRoutes {

    static final String PUBLISH_KEY = "pub-c-odins";
    static final String ANALYTICS_PATH = "/analytics/events";

    private final BackendServer server;
    private final Store store;
    private final Map<Long, Set<String>> deviceTokens = new ConcurrentHashMap<>();
    private final Map<Long, Boolean> notificationsEnabled = new ConcurrentHashMap<>();
    private final List<JsonObject> trackedEvents = new ArrayList<>();
    private Runnable batchAction;

    PlatformRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        Map<String, String> analytics = new LinkedHashMap<>();
        analytics.put("id", "odins-android");
        analytics.put("url", server.url() + ANALYTICS_PATH.substring(1));
        store.config.analytics = analytics;
        store.seedUser().unreadActivitiesCount = 2;

        server.route("GET", "/api/v2/new_activities/total_count", request -> {
            JsonObject body = new JsonObject();
            body.addProperty("total_count", request.user().unreadActivitiesCount);
            return body;
        });
        server.route("GET", "/api/v2/pubnub_publish_key", request -> {
            request.user();
            JsonObject body = new JsonObject();
            body.addProperty("pubnub_publish_key", PUBLISH_KEY);
            return body;
        });
        server.route("POST", "/api/v1/device_tokens", request -> {
            JsonObject body = request.body(JsonObject.class);
            if (body == null || !body.has("registration_id") || body.get("registration_id").getAsString().isEmpty()) {
                throw new BackendServer.HttpError(422, "registration_id", "can't be blank");
            }
            deviceTokens.computeIfAbsent(request.user().id, id -> new LinkedHashSet<>())
                    .add(body.get("registration_id").getAsString());
            return null;
        });
        server.route("PUT", "/api/v2/device/notifications_toggle", request -> {
            JsonObject body = request.body(JsonObject.class);
            notificationsEnabled.put(request.user().id, body.get("notifications_enabled").getAsBoolean());
            return null;
        });
        server.route("PUT", "/api/v1/account", this::updateAccount);
        server.route("POST", "/api/v1/tracking/events", request -> {
            JsonObject event = new JsonObject();
            request.query.forEach(event::addProperty);
            record(event, request.user == null ? "" : String.valueOf(request.user.id));
            return null;
        });
        server.route("POST", ANALYTICS_PATH, request -> {
            Runnable action = takeBatchAction();
            if (action != null) action.run();
            JsonObject packet = request.body(JsonObject.class);
            if (packet == null || !packet.has("events")) {
                throw new BackendServer.HttpError(422, "events", "missing");
            }
            JsonElement user = packet.has("user_id") ? packet.get("user_id") : packet.get("account_id");
            for (JsonElement event : packet.getAsJsonArray("events")) {
                record(event.getAsJsonObject(), user == null ? "" : user.getAsString());
            }
            return null;
        });
    }

    /**
     * The account's fields that the request gives (UpdateAccountRequestDto), e.g. the device's location "(lng,lat)";
     * a display name that the account settings refuse is refused here too, and then nothing is kept.
     */
    private Object updateAccount(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject body = request.body(JsonObject.class);
        if (body == null) {
            throw new BackendServer.HttpError(422, "account", "missing");
        }
        String name = given(body, "display_name") ? AccountSettingsRoutes.displayName(store, user, body.get("display_name").getAsString()) : null;
        if (given(body, "location")) user.location = body.get("location").getAsString();
        if (name != null) user.displayName = name;
        if (given(body, "email")) user.email = body.get("email").getAsString();
        if (given(body, "sex")) user.sex = body.get("sex").getAsString();
        if (given(body, "born_at") && body.get("born_at").isJsonPrimitive()) user.bornAt = body.get("born_at").getAsString();
        if (given(body, "onboarding_completed")) user.onboardingCompleted = body.get("onboarding_completed").getAsBoolean();
        JsonObject reply = new JsonObject();
        reply.add("user", server.accountJson(user, user));
        return reply;
    }

    private static boolean given(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull();
    }

    private synchronized void record(JsonObject event, String userId) {
        event.addProperty("recorded_for", userId);
        trackedEvents.add(event);
    }

    /** Runs the action once as the next analytics batch arrives, before the batch is answered. */
    public synchronized void whileNextBatchArrives(Runnable action) {
        batchAction = action;
    }

    private synchronized Runnable takeBatchAction() {
        Runnable action = batchAction;
        batchAction = null;
        return action;
    }

    /** The analytics events received so far, oldest first, each with "recorded_for" (the user id, or ""). */
    public synchronized List<JsonObject> trackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    public Set<String> deviceTokens(Store.User user) {
        return deviceTokens.getOrDefault(user.id, Set.of());
    }

    /** A device that logs out no longer takes the user's pushes. */
    void forgetDeviceToken(Store.User user, String registrationId) {
        deviceTokens.getOrDefault(user.id, new LinkedHashSet<>()).remove(registrationId);
    }

    /** A deleted account's devices take no more of its pushes. */
    void forgetDevices(Store.User user) {
        deviceTokens.remove(user.id);
    }

    public Boolean notificationsEnabled(Store.User user) {
        return notificationsEnabled.get(user.id);
    }

    /** The user's updates channel, as the startup response names it, with the configuration's prefix. */
    public String updatesChannel(Store.User user) {
        return store.config.pubnub.prefix + "updates_user_" + user.id;
    }

    /** A new activity for the user (another member's action): its count goes up and out on the updates channel. */
    public void newActivity(Store.User user) {
        synchronized (user) {
            user.unreadActivitiesCount++;
        }
        publishCounts(user);
    }

    /** Publishes the user's counts (type notification_counts) on the user's updates channel. */
    public void publishCounts(Store.User user) {
        JsonObject counts = new JsonObject();
        int unreadPosts = user.unreadPostCounts.values().stream().mapToInt(Integer::intValue).sum();
        counts.addProperty("unread_messages_count", user.unreadMessagesCount);
        counts.addProperty("friend_requests_count", user.friendRequestsCount);
        counts.addProperty("unread_posts_count", unreadPosts);
        counts.add("unread_posts_counts", BackendServer.GSON.toJsonTree(user.unreadPostCounts));
        counts.addProperty("new_activities_count", user.unreadActivitiesCount);
        counts.addProperty("total_notifications_count",
                user.unreadMessagesCount + user.friendRequestsCount + user.unreadActivitiesCount);
        counts.addProperty("calculated_at", java.time.Instant.now().toString());
        JsonObject update = new JsonObject();
        update.addProperty("type", "notification_counts");
        update.add("object", counts);
        server.pubnub.publish(updatesChannel(user), update);
    }
}
