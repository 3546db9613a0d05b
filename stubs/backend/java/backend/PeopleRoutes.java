/*
 * Replacement for the app's backend (stub, not the real service): people. It keeps the
 * friendships, friend requests, follows, blocks (ignored users) and user reports, the avatars, the
 * badges, the custom user fields and the referral invite links, and answers the profile, friends
 * and followers, friend request, invite and people search paths of the app. Seed: two users of its
 * own, Jordan Park (a friend of the seeded user, who follows them), Riley Quinn (whose friend
 * request to the seeded user is pending, followed by the seeded user) and Casey Moore (no relation).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class PeopleRoutes {

    public static final int PAGE_SIZE = 20;

    private final Store store;
    private final PostsRoutes posts;
    private final String baseUrl;
    /** follower id → the ids of the users they follow. */
    public final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    /** user id → the ids of their friends (both ways). */
    public final Map<Long, Set<Long>> friends = new ConcurrentHashMap<>();
    /** user id → the ids of the users they ignore (block). */
    public final Map<Long, Set<Long>> ignored = new ConcurrentHashMap<>();
    public final List<FriendRequest> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final List<UserReport> reports = new ArrayList<>();
    /** Request and avatar ids start apart from user ids (a profile answers a request by the user's id). */
    private long nextId = 1000;

    public static class FriendRequest {
        public long id;
        public long senderId;
        public long receiverId;
        public String state = "pending";
    }

    public static class UserReport {
        public long reporterId;
        public long userId;
        public String reason;
    }

    PeopleRoutes(BackendServer server, Store store, PostsRoutes posts) {
        this.store = store;
        this.posts = posts;
        this.baseUrl = server.url();
        Store.User sam = store.seedUser();
        Store.User jordan = store.addUser("jordan@example.com", "Jordan Park");
        Store.User riley = store.addUser("riley@example.com", "Riley Quinn");
        store.addUser("casey@example.com", "Casey Moore");
        befriend(sam.id, jordan.id);
        follow(jordan.id, sam.id, true);
        follow(sam.id, riley.id, true);
        requestFriendship(riley, sam);

        server.route("GET", "/api/v1/accounts/{id}", request -> user(request.user(), request.path.get("id")));
        server.route("GET", "/api/v1/accounts", this::search);
        server.route("GET", "/api/v2/users/{id}/badges", request -> badges(user(request.path.get("id"))));
        server.route("GET", "/api/v2/custom_user_fields", request -> customUserFields());
        server.route("GET", "/api/v2/users/{user_id}/recent_posts", this::recentPosts);
        server.route("POST", "/api/v1/account/avatar", this::avatar);
        server.route("GET", "/api/v2/account/referral_invite_link", request -> inviteLink(request.user()));
        server.route("PUT", "/api/v2/followed_users/{user_id}", request -> follow(request, true));
        server.route("DELETE", "/api/v2/followed_users/{user_id}", request -> follow(request, false));
        server.route("DELETE", "/api/v1/friendships/{id}", this::unfriend);
        server.route("POST", "/api/v1/accounts/{user_id}/ignore", this::ignore);
        server.route("POST", "/api/v1/accounts/{user_id}/reports", this::report);
        server.route("POST", "/api/v1/friend_requests", this::sendRequest);
        server.route("GET", "/api/v1/friend_requests", this::pendingRequests);
        server.route("DELETE", "/api/v1/friend_requests/{id}", request -> answer(request, null));
        server.route("POST", "/api/v1/friend_requests/{id}/accept", request -> answer(request, "accepted"));
        server.route("POST", "/api/v1/friend_requests/{id}/ignore", request -> answer(request, "ignored"));
        for (String list : new String[] {"followed_users", "following_users", "friends"}) {
            server.route("GET", "/api/v2/users/{user_id}/" + list, request -> list(request, list));
        }
    }

    /** The user with this display name (tests). */
    public Store.User userNamed(String displayName) {
        return store.users().stream().filter(user -> displayName.equals(user.displayName)).findFirst().orElseThrow();
    }

    // Relations

    private static Set<Long> of(Map<Long, Set<Long>> relation, long id) {
        return relation.computeIfAbsent(id, key -> ConcurrentHashMap.newKeySet());
    }

    public boolean isFriend(long a, long b) {
        return of(friends, a).contains(b);
    }

    public boolean isFollowing(long follower, long followed) {
        return of(follows, follower).contains(followed);
    }

    private synchronized void befriend(long a, long b) {
        if (of(friends, a).add(b) && of(friends, b).add(a)) {
            store.user(a).friendsCount++;
            store.user(b).friendsCount++;
        }
    }

    public synchronized void follow(long follower, long followed, boolean on) {
        if (on ? of(follows, follower).add(followed) : of(follows, follower).remove(followed)) {
            store.user(follower).followedUsersCount += on ? 1 : -1;
            store.user(followed).followersCount += on ? 1 : -1;
        }
    }

    public synchronized FriendRequest requestFriendship(Store.User sender, Store.User receiver) {
        FriendRequest request = new FriendRequest();
        request.id = nextId++;
        request.senderId = sender.id;
        request.receiverId = receiver.id;
        requests.add(request);
        receiver.friendRequestsCount++;
        return request;
    }

    /** The pending request between the two users, whoever sent it, or null. */
    private synchronized FriendRequest pending(long a, long b) {
        for (FriendRequest request : requests) {
            if (request.state.equals("pending") && (request.senderId == a && request.receiverId == b
                    || request.senderId == b && request.receiverId == a)) {
                return request;
            }
        }
        return null;
    }

    /** The relationship of the user as the viewer sees it (Relationship's wire names). */
    String relationship(Store.User user, Store.User viewer) {
        if (viewer == null) return "no_relation";
        if (user.id == viewer.id) return "self";
        if (isFriend(user.id, viewer.id)) return "friend";
        FriendRequest request = pending(user.id, viewer.id);
        if (request == null) return "no_relation";
        return request.senderId == viewer.id ? "outgoing_friend_request" : "incoming_friend_request";
    }

    /** A user as FriendDto reads it, with the viewer's relationship, friendship and pending request. */
    JsonObject userJson(Store.User user, Store.User viewer) {
        JsonObject json = basicUserJson(user, viewer);
        if (viewer != null && isFriend(user.id, viewer.id)) {
            JsonObject friendship = new JsonObject();
            friendship.addProperty("id", user.id);
            friendship.addProperty("relationship", "friend");
            json.add("friendship", friendship);
        }
        FriendRequest request = viewer == null ? null : pending(user.id, viewer.id);
        if (request != null) json.add("friend_request", requestJson(request, viewer));
        return json;
    }

    private JsonObject basicUserJson(Store.User user, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("display_name", user.displayName);
        json.addProperty("relationship", relationship(user, viewer));
        json.addProperty("accepts_friends_requests", true);
        json.addProperty("verified", user.verified);
        if (user.avatar != null) json.add("avatar", BackendServer.GSON.toJsonTree(user.avatar));
        json.addProperty("friends_count", user.friendsCount);
        json.addProperty("followers_count", user.followersCount);
        json.addProperty("followed_users_count", user.followedUsersCount);
        json.addProperty("posts_count", (int) posts.posts.values().stream().filter(post -> post.authorId == user.id).count());
        json.addProperty("followed", viewer != null && isFollowing(viewer.id, user.id));
        json.addProperty("followable", user.followable);
        json.add("custom_user_values", BackendServer.GSON.toJsonTree(user.customUserValues));
        return json;
    }

    private Store.User user(String id) {
        Store.User user = null;
        try {
            user = store.user(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
            // an id that is no number names no user
        }
        if (user == null) {
            throw new BackendServer.HttpError(404, "user", "not found");
        }
        return user;
    }

    // Endpoints

    private Object user(Store.User viewer, String id) {
        Store.User user = user(id);
        if (of(ignored, user.id).contains(viewer.id)) {
            throw new BackendServer.HttpError(404, "user", "not found");
        }
        JsonObject body = new JsonObject();
        body.add("user", userJson(user, viewer));
        return body;
    }

    /** The people whose name holds the query (any case); the caller and users who ignore them left out. */
    private Object search(BackendServer.Request request) {
        Store.User viewer = request.user();
        String query = request.query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        List<Store.User> found = store.users().stream()
                .filter(user -> user.id != viewer.id && user.displayName != null && !user.displayName.isEmpty())
                .filter(user -> user.displayName.toLowerCase(Locale.ROOT).contains(query))
                .filter(user -> !of(ignored, user.id).contains(viewer.id))
                .sorted((a, b) -> a.displayName.compareToIgnoreCase(b.displayName))
                .collect(Collectors.toList());
        return page(request, "api/v1/accounts", "users", found, viewer);
    }

    private JsonObject page(BackendServer.Request request, String path, String key, List<Store.User> users, Store.User viewer) {
        int page = Math.max(1, Integer.parseInt(request.query.getOrDefault("page", "1")));
        int from = Math.min((page - 1) * PAGE_SIZE, users.size());
        int to = Math.min(from + PAGE_SIZE, users.size());
        JsonArray list = new JsonArray();
        for (Store.User user : users.subList(from, to)) {
            list.add(userJson(user, viewer));
        }
        JsonObject meta = new JsonObject();
        if (to < users.size()) {
            meta.addProperty("next", baseUrl + path + "?page=" + (page + 1)
                    + (request.query.containsKey("query") ? "&query=" + request.query.get("query") : ""));
        }
        JsonObject body = new JsonObject();
        body.add(key, list);
        body.add("meta", meta);
        return body;
    }

    /** followed_users: whom the user follows; following_users: who follows the user; friends. */
    private Object list(BackendServer.Request request, String list) {
        Store.User viewer = request.user();
        Store.User user = user(request.path.get("user_id"));
        List<Store.User> users = store.users().stream().filter(other -> switch (list) {
            case "followed_users" -> isFollowing(user.id, other.id);
            case "following_users" -> isFollowing(other.id, user.id);
            default -> isFriend(user.id, other.id);
        }).sorted((a, b) -> a.displayName.compareToIgnoreCase(b.displayName)).collect(Collectors.toList());
        return page(request, "api/v2/users/" + user.id + "/" + list, "users", users, viewer);
    }

    /** Every user holds the community's badge; the seeded user is a founding member too. */
    private Object badges(Store.User user) {
        JsonArray badges = new JsonArray();
        badges.add(badge(user, "member", "Member", "A member of the community", 0));
        if (user == store.seedUser()) {
            badges.add(badge(user, "founder", "Founding member", "Joined in the first year", 1));
        }
        JsonObject body = new JsonObject();
        body.add("badges", badges);
        return body;
    }

    private JsonObject badge(Store.User user, String key, String name, String description, int position) {
        JsonObject badge = new JsonObject();
        badge.addProperty("id", user.id + "-" + key);
        badge.addProperty("key", key);
        badge.addProperty("name", name);
        badge.addProperty("description", description);
        badge.addProperty("position", position);
        JsonObject icon = new JsonObject();
        icon.addProperty("original", baseUrl + "s3/badges/" + key + ".png");
        badge.add("icon_url", icon);
        return badge;
    }

    private Object customUserFields() {
        JsonArray fields = new JsonArray();
        String[][] seed = {{"1", "City", "City", "string"}, {"2", "Favourite song", "Song", "string"}};
        for (String[] field : seed) {
            JsonObject json = new JsonObject();
            json.addProperty("id", Integer.parseInt(field[0]));
            json.addProperty("title", field[1]);
            json.addProperty("short_title", field[2]);
            json.addProperty("value_type", field[3]);
            json.addProperty("public", true);
            json.addProperty("searchable", true);
            json.add("choices", new JsonArray());
            fields.add(json);
        }
        JsonObject body = new JsonObject();
        body.add("custom_user_fields", fields);
        return body;
    }

    private Object recentPosts(BackendServer.Request request) {
        Store.User author = user(request.path.get("user_id"));
        JsonArray list = new JsonArray();
        posts.posts.values().stream().filter(post -> post.authorId == author.id)
                .sorted((a, b) -> b.publishedAt.compareTo(a.publishedAt))
                .forEach(post -> list.add(posts.postJson(post, request.user)));
        JsonObject body = new JsonObject();
        body.add("posts", list);
        body.add("meta", new JsonObject());
        return body;
    }

    /** The avatar made from the file the app uploaded to the S3 replacement. */
    private Object avatar(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject sent = request.body(JsonObject.class);
        if (sent == null || !sent.has("file_url") || sent.get("file_url").isJsonNull()) {
            throw new BackendServer.HttpError(422, "file_url", "missing");
        }
        // The app sends the key of its upload to the S3 replacement's bucket.
        String key = sent.get("file_url").getAsString();
        String url = key.startsWith("http") ? key : baseUrl + "s3/" + Store.UPLOAD_BUCKET + "/" + key;
        JsonObject version = new JsonObject();
        version.addProperty("base_url", url);
        version.addProperty("thumbnail_url", url);
        version.addProperty("extension", url.contains(".") ? url.substring(url.lastIndexOf('.') + 1) : "");
        JsonObject versions = new JsonObject();
        versions.add("original", version);
        versions.add("thumb", version);
        JsonObject avatar = new JsonObject();
        synchronized (this) {
            avatar.addProperty("id", nextId++);
        }
        avatar.add("versions", versions);
        user.avatar = avatar;
        JsonObject body = new JsonObject();
        body.add("avatar", avatar);
        return body;
    }

    private Object inviteLink(Store.User user) {
        JsonObject link = new JsonObject();
        link.addProperty("url", baseUrl + "invite/" + Long.toString(user.id * 7919 + 1000, 36));
        JsonObject body = new JsonObject();
        body.add("invite_link", link);
        return body;
    }

    private Object follow(BackendServer.Request request, boolean on) {
        Store.User user = request.user();
        Store.User other = user(request.path.get("user_id"));
        if (other.id == user.id || !other.followable) {
            throw new BackendServer.HttpError(422, "followed_user", "invalid");
        }
        follow(user.id, other.id, on);
        return null;
    }

    /** The id is the friend's user id. */
    private synchronized Object unfriend(BackendServer.Request request) {
        Store.User user = request.user();
        Store.User other = user(request.path.get("id"));
        if (!endFriendship(user, other)) {
            throw new BackendServer.HttpError(404, "friendship", "not found");
        }
        return null;
    }

    private synchronized boolean endFriendship(Store.User user, Store.User other) {
        if (!of(friends, user.id).remove(other.id) | !of(friends, other.id).remove(user.id)) return false;
        user.friendsCount--;
        other.friendsCount--;
        return true;
    }

    /** Ignoring a user ends the friendship, the follows both ways and the requests between them. */
    private synchronized Object ignore(BackendServer.Request request) {
        Store.User user = request.user();
        Store.User other = user(request.path.get("user_id"));
        if (other.id == user.id) {
            throw new BackendServer.HttpError(422, "sender", "cannot_be_self");
        }
        of(ignored, user.id).add(other.id);
        endFriendship(user, other);
        follow(user.id, other.id, false);
        follow(other.id, user.id, false);
        FriendRequest pending = pending(user.id, other.id);
        if (pending != null) pending.state = "ignored";
        return null;
    }

    /** A report needs a reason; a user can be reported once by each user, and not by themselves. */
    private synchronized Object report(BackendServer.Request request) {
        Store.User user = request.user();
        Store.User other = user(request.path.get("user_id"));
        JsonObject sent = request.body(JsonObject.class);
        String reason = sent != null && sent.has("reason") ? sent.get("reason").getAsString().trim() : "";
        if (reason.isEmpty()) {
            throw new BackendServer.HttpError(422, "reason", "blank");
        }
        if (other.id == user.id) {
            throw new BackendServer.HttpError(422, "user", "cannot_be_self");
        }
        for (UserReport report : reports) {
            if (report.reporterId == user.id && report.userId == other.id) {
                throw new BackendServer.HttpError(422, "report", "already_exists");
            }
        }
        UserReport report = new UserReport();
        report.reporterId = user.id;
        report.userId = other.id;
        report.reason = reason;
        reports.add(report);
        return null;
    }

    /** A request to a user who sent one to the caller accepts theirs (the two become friends). */
    private synchronized Object sendRequest(BackendServer.Request request) {
        Store.User sender = request.user();
        JsonObject sent = request.body(JsonObject.class);
        Store.User receiver = user(sent != null && sent.has("friend_id") ? sent.get("friend_id").getAsString() : "");
        if (receiver.id == sender.id) {
            throw new BackendServer.HttpError(422, "sender", "cannot_send_to_itself");
        }
        if (of(ignored, receiver.id).contains(sender.id)) {
            throw new BackendServer.HttpError(422, "friend_request", "ignored");
        }
        FriendRequest pending = pending(sender.id, receiver.id);
        if (isFriend(sender.id, receiver.id) || pending != null && pending.senderId == sender.id) {
            throw new BackendServer.HttpError(422, "friend_request", "already_exists");
        }
        FriendRequest friendRequest;
        if (pending != null) {
            accept(pending);
            friendRequest = pending;
        } else {
            friendRequest = requestFriendship(sender, receiver);
        }
        JsonObject body = new JsonObject();
        body.add("friend_request", requestJson(friendRequest, sender));
        return body;
    }

    private synchronized void accept(FriendRequest request) {
        request.state = "accepted";
        store.user(request.receiverId).friendRequestsCount--;
        befriend(request.senderId, request.receiverId);
    }

    private JsonObject requestJson(FriendRequest request, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", request.id);
        json.addProperty("state", request.state);
        json.add("sender", basicUserJson(store.user(request.senderId), viewer));
        json.add("receiver", basicUserJson(store.user(request.receiverId), viewer));
        return json;
    }

    /** The caller's incoming pending requests (the path's direction=incoming&state=pending). */
    private Object pendingRequests(BackendServer.Request request) {
        Store.User user = request.user();
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (FriendRequest friendRequest : requests) {
                if (friendRequest.receiverId == user.id && friendRequest.state.equals("pending")) {
                    list.add(requestJson(friendRequest, user));
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("friend_requests", list);
        body.add("meta", new JsonObject());
        return body;
    }

    /**
     * Cancels (state null), accepts or ignores a pending request. The id is the request's, or the
     * other user's (the profile answers a request by the user's id).
     */
    private synchronized Object answer(BackendServer.Request request, String state) {
        Store.User user = request.user();
        long id = Long.parseLong(request.path.get("id"));
        FriendRequest found = null;
        for (FriendRequest friendRequest : requests) {
            if (friendRequest.id == id && friendRequest.state.equals("pending")
                    && (friendRequest.senderId == user.id || friendRequest.receiverId == user.id)) {
                found = friendRequest;
            }
        }
        if (found == null) found = pending(user.id, id);
        boolean mine = found != null && (state == null ? found.senderId : found.receiverId) == user.id;
        if (!mine) {
            throw new BackendServer.HttpError(404, "friend_request", "not found");
        }
        if ("accepted".equals(state)) {
            accept(found);
        } else {
            found.state = state == null ? "cancelled" : state;
            store.user(found.receiverId).friendRequestsCount--;
        }
        return state == null ? null : new JsonObject();
    }
}
