/*
 * Replacement for the app's backend (stub, not the real service): the main screen's notification
 * centre and menu tab. It keeps each user's activities (what other members did, each with the deep
 * link it opens), marks one or all of them seen, and adds to the configuration one menu section of
 * each type the menu lists. Seed: three activities of the
 * seeded user, two of them new (the notifications badge's count).
 */
package backend;

import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MainScreenRoutes {

    /** An activity as the app reads it (ActivityDto). */
    public static class Activity {
        public String id = UUID.randomUUID().toString();
        public boolean seen;
        public String text;
        public String happenedAt;
        public String action;
        public String actionV2;
        public String imageUrl;
        public long userId;
    }

    private final BackendServer server;
    private final Map<Long, List<Activity>> activities = new ConcurrentHashMap<>();

    MainScreenRoutes(BackendServer server, Store store) {
        this.server = server;
        Store.User user = store.seedUser();
        addActivity(user, "New event: Summer Meetup", "/events", 3, true);
        addActivity(user, "Alex Doe liked your post", "/posts/1", 2, false);
        addActivity(user, "Alex Doe posted on the Wall", "/groups/" + Store.Config.MAIN_WALL, 1, false);
        store.config.navigation.add(section("fanwall", "Fan Wall", Store.Config.MAIN_WALL));
        store.config.navigation.add(section("onefeed", "One Feed", null));
        store.config.navigation.add(section("immersive_wall", "Stories", Store.Config.MAIN_WALL));
        store.config.navigation.add(section("live", "Live", null));
        store.config.navigation.add(section("music", "Music", null));
        Store.Section archive = section("archive", "Archive", null);
        archive.archiveFolderId = "archive";
        store.config.navigation.add(archive);
        Store.Section merchandise = section("merchandise", "Store", null);
        merchandise.url = server.url() + "store";
        store.config.navigation.add(merchandise);
        Store.Section web = section("web", "Help pages", null);
        web.url = server.url() + "faqs";
        store.config.navigation.add(web);
        Store.Section deepLink = section("deeplink", "Search", null);
        deepLink.link = "/search";
        store.config.navigation.add(deepLink);

        server.route("GET", "/api/v2/activities", request -> {
            JsonObject body = new JsonObject();
            body.add("activities", BackendServer.GSON.toJsonTree(activities(request.user())));
            return body;
        });
        server.route("POST", "/api/v2/activities/{activity-id}/mark_as_seen", request -> {
            Activity activity = activities(request.user()).stream()
                    .filter(it -> it.id.equals(request.path.get("activity-id"))).findFirst()
                    .orElseThrow(() -> new BackendServer.HttpError(404, "activity", "not found"));
            activity.seen = true;
            return null;
        });
        server.route("POST", "/api/v2/new_activities/mark_as_seen", request -> {
            Store.User viewer = request.user();
            synchronized (viewer) {
                viewer.unreadActivitiesCount = 0;
            }
            server.platform.publishCounts(viewer);
            return null;
        });
    }

    private static Store.Section section(String type, String title, String wallId) {
        return new Store.Section(type, title, wallId);
    }

    /** How many of the user's activities are new (the notifications badge's count). */
    public int newActivitiesCount(Store.User user) {
        return user.unreadActivitiesCount;
    }

    /** The user's activities, newest first (a copy). */
    public List<Activity> activities(Store.User user) {
        List<Activity> list = new ArrayList<>(activities.getOrDefault(user.id, List.of()));
        list.sort((a, b) -> b.happenedAt.compareTo(a.happenedAt));
        return list;
    }

    /** A new activity for the user, hoursAgo hours old, that opens the given deep link. */
    public Activity addActivity(Store.User user, String text, String link, int hoursAgo, boolean seen) {
        Activity activity = new Activity();
        activity.text = text;
        activity.action = link;
        activity.seen = seen;
        activity.userId = user.id;
        activity.happenedAt = Instant.now().minus(hoursAgo, ChronoUnit.HOURS).toString();
        activities.computeIfAbsent(user.id, id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(activity);
        return activity;
    }
}
