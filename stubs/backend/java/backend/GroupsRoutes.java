/*
 * Replacement for the app's backend (stub, not the real service): groups and members. It keeps the
 * groups (public, private and secret, each with a wall in the posts store), their members, admins
 * and membership requests, and answers the groups dashboard, group info (join, request, cancel,
 * leave), the member lists (group members, admins, new members, a post's likers), the admins'
 * approve and ignore of join requests, and the members directory's search with its filter schema.
 * Walls of the posts store that are not groups here are public groups every user belongs to.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

public class GroupsRoutes {

    /** Users in one page of a member list or a search; meta.next is the url of the next page. */
    public static final int PAGE_SIZE = 10;
    /** A member joined within this many days is new (to the group or to the community). */
    static final int NEW_DAYS = 30;

    private final Store store;
    private final PostsRoutes posts;
    private final String baseUrl;
    public final Map<String, Group> groups = new LinkedHashMap<>();
    /** When each user joined the community; users made elsewhere count from their first sight here. */
    private final Map<Long, Instant> joinedCommunity = new LinkedHashMap<>();

    /** A group and its server-side state: members and requests with the time they came. */
    public static class Group {
        public String key;
        public String name;
        public String description;
        public String membershipType;
        public final Map<Long, Instant> members = new LinkedHashMap<>();
        public final Set<Long> admins = new TreeSet<>();
        public final Map<Long, Instant> requests = new LinkedHashMap<>();
    }

    GroupsRoutes(BackendServer server, Store store, PostsRoutes posts) {
        this.store = store;
        this.posts = posts;
        this.baseUrl = server.url();
        seed();
        // The menu's section that opens the members directory (deeplink://members).
        Store.Section directory = new Store.Section("deeplink", "Members", null);
        directory.link = "/members";
        store.config.navigation.add(directory);
        server.route("GET", "/api/v2/account/groups", request ->
                groupsJson(request.user(), group -> group.members.containsKey(request.user().id)));
        server.route("GET", "/api/v2/account/available_groups", request ->
                groupsJson(request.user(), group -> !group.membershipType.equals("secret") || group.members.containsKey(request.user().id)));
        server.routeFirst("GET", "/api/v2/groups/{key}", request -> {
            JsonObject body = new JsonObject();
            String key = request.path.get("key");
            // A wall that is not a group here answers as the posts store holds it.
            body.add("group", groups.containsKey(key) ? groupJson(groups.get(key), request.user) : BackendServer.GSON.toJsonTree(posts.walls.get(group(key).key)));
            return body;
        });
        for (String list : new String[] {"members", "admin_members", "membership_requests"}) {
            server.route("GET", "/api/v2/groups/{key}/" + list, request -> memberList(request, list));
        }
        server.routeFirst("GET", "/api/v2/groups/{key}/new_members", request -> memberList(request, "new_members"));
        server.routeFirst("GET", "/api/v2/new_members", request -> usersPage(request, "api/v2/new_members",
                byNewest(joinedCommunity(), null)));
        server.route("GET", "/api/v2/posts/{key}/liking_users", request -> {
            PostsRoutes.Post post = posts.posts.get(Long.parseLong(request.path.get("key")));
            if (post == null) {
                throw new BackendServer.HttpError(404, "post", "not found");
            }
            return usersPage(request, "api/v2/posts/" + post.id + "/liking_users", new ArrayList<>(post.likedBy));
        });
        server.route("POST", "/api/v2/groups/{key}/membership", this::join);
        server.route("DELETE", "/api/v2/groups/{key}/membership", this::leave);
        server.route("DELETE", "/api/v2/groups/{key}/membership_request", this::cancel);
        server.route("POST", "/api/v2/groups/{key}/membership_requests/{user_id}/{decision}", this::decide);
        server.route("GET", "/api/v2/member_search/schema", request -> schema());
        server.route("POST", "/api/v2/member_search", this::search);
    }

    // Seed data: the seeded user (fan) is a member of two groups, administers one with two requests,
    // and can join a public group and request a private one; a secret group stays hidden from fan.

    private void seed() {
        Store.User fan = store.seedUser();
        Store.User team = store.userByEmail("team@example.com");
        Instant now = Instant.now();
        Store.User astrid = member("astrid@example.com", "Astrid Berg", "Oslo", "1990-04-12", now.minus(200, ChronoUnit.DAYS));
        Store.User bjorn = member("bjorn@example.com", "Bjorn Lund", "Bergen", "1985-09-30", now.minus(120, ChronoUnit.DAYS));
        Store.User freya = member("freya@example.com", "Freya Dahl", "Oslo", "2001-01-20", now.minus(5, ChronoUnit.DAYS));
        Store.User leif = member("leif@example.com", "Leif Holm", "Stockholm", "1978-06-02", now.minus(2, ChronoUnit.DAYS));
        joinedCommunity.put(team.id, now.minus(400, ChronoUnit.DAYS));
        joinedCommunity.put(fan.id, now.minus(300, ChronoUnit.DAYS));

        Group crew = addGroup("odins-crew", "Odins Crew", "public", "Fans of the band, everyone welcome", team);
        join(crew, fan, now.minus(100, ChronoUnit.DAYS));
        join(crew, astrid, now.minus(90, ChronoUnit.DAYS));
        join(crew, bjorn, now.minus(60, ChronoUnit.DAYS));
        join(crew, freya, now.minus(3, ChronoUnit.DAYS));
        Group club = addGroup("fan-club", "Fan Club", "private", "The fan club, run by its members", fan);
        join(club, bjorn, now.minus(10, ChronoUnit.DAYS));
        club.requests.put(astrid.id, now.minus(1, ChronoUnit.DAYS));
        club.requests.put(leif.id, now.minus(2, ChronoUnit.HOURS));
        Group backstage = addGroup("backstage", "Backstage", "secret", "Crew and friends only", team);
        join(backstage, fan, now.minus(20, ChronoUnit.DAYS));
        addGroup("travel", "Travelling Fans", "public", "Share rides and rooms for the tour", astrid);
        Group vip = addGroup("vip-lounge", "VIP Lounge", "private", "Meet the band", team);
        join(vip, freya, now.minus(4, ChronoUnit.DAYS));
        vip.requests.put(leif.id, now.minus(1, ChronoUnit.HOURS));
        addGroup("tour-crew", "Tour Crew", "secret", "The people on the road", team);
        posts.addPost(crew.key, astrid.id, "Who is coming to the Oslo show?", now.minus(2, ChronoUnit.DAYS));
        posts.addPost(club.key, bjorn.id, "Fan club meetup next Friday", now.minus(1, ChronoUnit.DAYS));
    }

    private Store.User member(String email, String name, String location, String bornAt, Instant joined) {
        Store.User user = store.addUser(email, name);
        user.location = location;
        user.bornAt = bornAt;
        joinedCommunity.put(user.id, joined);
        return user;
    }

    /** A group with its wall in the posts store; the owner is its first admin and member. */
    public synchronized Group addGroup(String key, String name, String membershipType, String description, Store.User owner) {
        Group group = new Group();
        group.key = key;
        group.name = name;
        group.membershipType = membershipType;
        group.description = description;
        group.admins.add(owner.id);
        group.members.put(owner.id, Instant.now().minus(365, ChronoUnit.DAYS));
        groups.put(key, group);
        posts.addWall(key, name).membershipType = membershipType;
        return group;
    }

    private static void join(Group group, Store.User user, Instant at) {
        group.members.put(user.id, at);
    }

    // Groups

    /** A group of this class, or a wall of the posts store as a public group of every user. */
    private synchronized Group group(String key) {
        Group group = groups.get(key);
        if (group != null) {
            return group;
        }
        PostsRoutes.Wall wall = posts.walls.get(key);
        if (wall == null) {
            throw new BackendServer.HttpError(404, "group", "not found");
        }
        Group everyone = new Group();
        everyone.key = wall.key;
        everyone.name = wall.name;
        everyone.description = wall.description;
        everyone.membershipType = "public";
        everyone.members.putAll(joinedCommunity());
        return everyone;
    }

    private synchronized Object groupsJson(Store.User user, java.util.function.Predicate<Group> filter) {
        JsonArray list = new JsonArray();
        groups.values().stream().filter(filter).forEach(group -> list.add(groupJson(group, user)));
        JsonObject body = new JsonObject();
        body.add("groups", list);
        return body;
    }

    /** GroupDto, with the caller's membership status and role. */
    private synchronized JsonObject groupJson(Group group, Store.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("key", group.key);
        json.addProperty("name", group.name);
        json.addProperty("description", group.description);
        json.addProperty("membership_type", group.membershipType);
        json.addProperty("members_count", group.members.size());
        json.addProperty("posting_permission", "all");
        json.addProperty("layout", "classic");
        json.addProperty("hottest_filter_enabled", true);
        json.addProperty("highlight_admins", true);
        json.addProperty("highlight_new_members", true);
        String status = "not_member";
        if (user != null && group.members.containsKey(user.id)) {
            status = "member";
        } else if (user != null && group.requests.containsKey(user.id)) {
            status = "requested";
        }
        json.addProperty("membership_status", status);
        json.addProperty("user_role", user != null && group.admins.contains(user.id) ? "admin" : "user");
        return json;
    }

    /** GET /api/v2/groups/{key}/(members|admin_members|new_members|membership_requests). */
    private Object memberList(BackendServer.Request request, String list) {
        Group group = group(request.path.get("key"));
        String path = "api/v2/groups/" + group.key + "/" + list;
        synchronized (this) {
            switch (list) {
                case "members":
                    return usersPage(request, path, new ArrayList<>(group.members.keySet()));
                case "admin_members":
                    return usersPage(request, path, new ArrayList<>(group.admins));
                case "new_members":
                    return usersPage(request, path, byNewest(group.members, groups.containsKey(group.key) ? Instant.now().minus(NEW_DAYS, ChronoUnit.DAYS) : null));
                case "membership_requests":
                    return requests(request, group, path);
                default:
                    throw new BackendServer.HttpError(404, "path", "not found");
            }
        }
    }

    private List<Long> byNewest(Map<Long, Instant> joined, Instant since) {
        return joined.entrySet().stream()
                .filter(entry -> since == null || entry.getValue().isAfter(since))
                .sorted(Map.Entry.<Long, Instant>comparingByValue().reversed())
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    private synchronized Map<Long, Instant> joinedCommunity() {
        for (Store.User user : store.users()) {
            joinedCommunity.putIfAbsent(user.id, Instant.now());
        }
        return new LinkedHashMap<>(joinedCommunity);
    }

    /** The requests of a group, for its admins only. */
    private Object requests(BackendServer.Request request, Group group, String path) {
        Store.User user = request.user();
        if (!group.admins.contains(user.id)) {
            throw new BackendServer.HttpError(403, "group", "admins only");
        }
        List<Long> ids = new ArrayList<>(group.requests.keySet());
        int page = page(request);
        JsonArray list = new JsonArray();
        for (Long id : slice(ids, page)) {
            JsonObject entry = new JsonObject();
            entry.add("group", groupJson(group, user));
            entry.add("user", userJson(store.user(id)));
            list.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("group_membership_requests", list);
        body.add("meta", meta(ids.size(), page, path));
        return body;
    }

    /** POST membership: a public group is joined at once, a private one gets a request; a secret one refuses. */
    private synchronized Object join(BackendServer.Request request) {
        Store.User user = request.user();
        Group group = groups.get(request.path.get("key"));
        if (group == null) {
            throw new BackendServer.HttpError(404, "group", "not found");
        }
        if (group.members.containsKey(user.id)) {
            throw new BackendServer.HttpError(422, "membership", "already a member");
        }
        JsonObject body = new JsonObject();
        switch (group.membershipType) {
            case "public":
                group.members.put(user.id, Instant.now());
                body.add("group_membership", groupJson(group, user));
                return body;
            case "private":
                group.requests.putIfAbsent(user.id, Instant.now());
                JsonObject membershipRequest = new JsonObject();
                membershipRequest.add("group", groupJson(group, user));
                membershipRequest.add("user", userJson(user));
                body.add("group_membership_request", membershipRequest);
                return body;
            default:
                throw new BackendServer.HttpError(403, "group", "invitation only");
        }
    }

    private synchronized Object leave(BackendServer.Request request) {
        Store.User user = request.user();
        Group group = groups.get(request.path.get("key"));
        if (group == null || !group.members.containsKey(user.id)) {
            throw new BackendServer.HttpError(404, "membership", "not found");
        }
        group.members.remove(user.id);
        group.admins.remove(user.id);
        return null;
    }

    private synchronized Object cancel(BackendServer.Request request) {
        Store.User user = request.user();
        Group group = groups.get(request.path.get("key"));
        if (group == null || group.requests.remove(user.id) == null) {
            throw new BackendServer.HttpError(404, "membership_request", "not found");
        }
        return null;
    }

    /** An admin approves (the user becomes a member) or ignores a request. */
    private synchronized Object decide(BackendServer.Request request) {
        Store.User user = request.user();
        Group group = groups.get(request.path.get("key"));
        if (group == null) {
            throw new BackendServer.HttpError(404, "group", "not found");
        }
        if (!group.admins.contains(user.id)) {
            throw new BackendServer.HttpError(403, "group", "admins only");
        }
        long requester = Long.parseLong(request.path.get("user_id"));
        String decision = request.path.get("decision");
        if (!decision.equals("approve") && !decision.equals("ignore")) {
            throw new BackendServer.HttpError(404, "path", "not found");
        }
        if (group.requests.remove(requester) == null) {
            throw new BackendServer.HttpError(404, "membership_request", "not found");
        }
        if (decision.equals("approve")) {
            group.members.put(requester, Instant.now());
        }
        return null;
    }

    // Users and pages

    private static int page(BackendServer.Request request) {
        return Math.max(1, Integer.parseInt(request.query.getOrDefault("page", "1")));
    }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    private JsonObject meta(int total, int page, String path) {
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", total);
        if (page * PAGE_SIZE < total) {
            meta.addProperty("next", baseUrl + path + "?page=" + (page + 1));
        }
        return meta;
    }

    private Object usersPage(BackendServer.Request request, String path, List<Long> ids) {
        int page = page(request);
        JsonArray list = new JsonArray();
        for (Long id : slice(ids, page)) {
            Store.User user = store.user(id);
            if (user != null) {
                list.add(userJson(user));
            }
        }
        JsonObject body = new JsonObject();
        body.add("users", list);
        body.add("meta", meta(ids.size(), page, path));
        return body;
    }

    /** ParticipantDto. */
    private static JsonObject userJson(Store.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("display_name", user.displayName);
        json.addProperty("verified", user.verified);
        json.addProperty("relationship", "no_relation");
        json.addProperty("accepts_friends_requests", true);
        json.addProperty("followable", true);
        return json;
    }

    // Members directory: the schema's filters, each a kind the app shows (string, enum as a
    // multi-select, number range, boolean switch), and the search that applies them.

    private Object schema() {
        JsonArray filters = new JsonArray();
        filters.add(filter("name", "name", "Name", field("string", "query", "Name", null)));
        JsonObject location = field("enum", "value", "Location", null);
        JsonArray options = new JsonArray();
        store.users().stream().map(user -> user.location).filter(value -> value != null).distinct().sorted()
                .forEach(value -> {
                    JsonObject option = new JsonObject();
                    option.addProperty("value", value);
                    option.addProperty("label", value);
                    options.add(option);
                });
        location.add("options", options);
        filters.add(filter("location", "custom_user_field_equals", "Location", field("hidden", "field", null, "location"), location));
        filters.add(filter("age", "custom_user_field_range", "Age", field("hidden", "field", null, "age"),
                field("number", "min", "From", null), field("number", "max", "To", null)));
        filters.add(filter("ntc", "new_to_community", "New to the community", field("boolean", "new_to_community", "New members only", null)));
        // The group filter is the group screens' own: its key is a field the app fills, and with no label the
        // filters screen leaves it out (its switches mean nothing without a group).
        filters.add(filter("gm", "group_member", null, field("string", "group_key", null, null),
                field("boolean", "new_to_group", "New to the group", null), field("boolean", "group_admin", "Admins", null)));
        JsonObject body = new JsonObject();
        body.add("filters", filters);
        return body;
    }

    private static JsonObject filter(String id, String name, String label, JsonObject... fields) {
        JsonObject filter = new JsonObject();
        filter.addProperty("id", id);
        filter.addProperty("name", name);
        filter.addProperty("label", label);
        JsonArray list = new JsonArray();
        for (JsonObject field : fields) {
            list.add(field);
        }
        filter.add("fields", list);
        return filter;
    }

    private static JsonObject field(String type, String name, String label, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("type", type);
        field.addProperty("name", name);
        if (label != null) {
            field.addProperty("label", label);
        }
        if (value != null) {
            field.addProperty("value", value);
        }
        return field;
    }

    /** POST member_search (and its next pages): every filter sent narrows the users, by name first. */
    private Object search(BackendServer.Request request) {
        JsonObject params = request.body == null || request.body.isBlank() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
        List<Store.User> users = store.users();
        users.sort(Comparator.comparing((Store.User user) -> user.displayName.toLowerCase(Locale.ROOT)));
        List<String> description = new ArrayList<>();
        if (params.has("filters")) {
            for (JsonElement element : params.getAsJsonArray("filters")) {
                JsonObject filter = element.getAsJsonObject();
                Map<String, JsonElement> fields = new LinkedHashMap<>();
                for (JsonElement field : filter.has("fields") ? filter.getAsJsonArray("fields") : new JsonArray()) {
                    JsonObject object = field.getAsJsonObject();
                    fields.put(object.get("name").getAsString(), object.has("values") && !object.get("values").isJsonNull() ? object.get("values") : object.get("value"));
                }
                String id = filter.has("id") && !filter.get("id").isJsonNull() ? filter.get("id").getAsString()
                        : filter.has("filter_id") ? filter.get("filter_id").getAsString() : filter.get("name").getAsString();
                java.util.function.Predicate<Store.User> keep = matcher(id, fields);
                users.removeIf(keep.negate());
                description.add(id);
            }
        }
        int page = page(request);
        JsonArray results = new JsonArray();
        for (Store.User user : slice(users, page)) {
            JsonObject result = new JsonObject();
            result.add("user", userJson(user));
            result.addProperty("title", user.displayName);
            result.addProperty("short_subtitle", user.location);
            result.addProperty("long_subtitle", user.location);
            results.add(result);
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        body.add("meta", meta(users.size(), page, "api/v2/member_search"));
        body.addProperty("search_description", users.size() + " members" + (description.isEmpty() ? "" : " by " + String.join(", ", description)));
        return body;
    }

    private java.util.function.Predicate<Store.User> matcher(String id, Map<String, JsonElement> fields) {
        Function<String, String> text = name -> fields.get(name) == null || fields.get(name).isJsonNull() ? null
                : fields.get(name).isJsonArray() ? fields.get(name).toString() : fields.get(name).getAsString();
        switch (id) {
            case "name": {
                String query = text.apply("query");
                return user -> query == null || user.displayName.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
            }
            case "location": {
                List<String> values = new ArrayList<>();
                JsonElement value = fields.get("value");
                if (value != null && value.isJsonArray()) {
                    value.getAsJsonArray().forEach(v -> values.add(v.getAsString()));
                } else if (value != null && !value.isJsonNull()) {
                    values.add(value.getAsString());
                }
                return user -> values.isEmpty() || values.contains(user.location);
            }
            case "age": {
                Long min = number(text.apply("min"));
                Long max = number(text.apply("max"));
                return user -> {
                    if (user.bornAt == null) {
                        return min == null && max == null;
                    }
                    int age = Period.between(LocalDate.parse(user.bornAt.substring(0, 10)), LocalDate.now()).getYears();
                    return (min == null || age >= min) && (max == null || age <= max);
                };
            }
            case "ntc": {
                boolean only = Boolean.parseBoolean(text.apply("new_to_community"));
                Map<Long, Instant> joined = joinedCommunity();
                Instant since = Instant.now().minus(NEW_DAYS, ChronoUnit.DAYS);
                return user -> !only || joined.get(user.id).isAfter(since);
            }
            case "gm": {
                String key = text.apply("group_key");
                if (key == null) {
                    return user -> true;
                }
                Group group = group(key);
                boolean newOnly = Boolean.parseBoolean(text.apply("new_to_group"));
                boolean adminsOnly = Boolean.parseBoolean(text.apply("group_admin"));
                Instant since = Instant.now().minus(NEW_DAYS, ChronoUnit.DAYS);
                return user -> group.members.containsKey(user.id)
                        && (!newOnly || group.members.get(user.id).isAfter(since))
                        && (!adminsOnly || group.admins.contains(user.id));
            }
            default:
                throw new BackendServer.HttpError(422, "filter", "unknown filter " + id);
        }
    }

    private static Long number(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        return (long) Double.parseDouble(value);
    }
}
