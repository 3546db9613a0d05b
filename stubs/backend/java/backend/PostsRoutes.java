/*
 * Replacement for the app's backend (stub, not the real service): the walls and their posts. It
 * keeps the posts store (posts of each kind the feed shows: text, images, video, link, poll), the
 * walls they are posted on (served as groups), likes, poll votes, notification blocks, share links,
 * reports and followed hashtags, and answers the feed and post-action paths of the app. The post
 * editor, comments and profiles add their paths to this store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PostsRoutes {

    /** Posts in one page of a feed; meta.next is the url of the next page. */
    public static final int PAGE_SIZE = 10;
    private static final Pattern HASHTAG = Pattern.compile("#\\w+");

    private final Store store;
    private final String baseUrl;
    public final Map<String, Wall> walls = new LinkedHashMap<>();
    public final Map<Long, Post> posts = new ConcurrentHashMap<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<Long, Set<String>> followedHashtags = new ConcurrentHashMap<>();
    private long nextId = 1;

    /** A wall, as the app reads it through GET /api/v2/groups/{key} (GroupDto). */
    public static class Wall {
        public String key;
        public String name;
        public String membershipType = "public";
        public String membershipStatus = "member";
        public String postingPermission = "all";
        public boolean hottestFilterEnabled = true;
        public boolean highlightNewMembers = true;
        public String layout = "classic";
        public int membersCount;
        public String description;
    }

    /** A post and its server-side state. */
    public static class Post {
        public long id;
        public String wall;
        public long authorId;
        public String content;
        public Instant publishedAt;
        public List<String> images = new ArrayList<>();
        /** The ids of its GIFs, as the Giphy replacement serves them. */
        public List<String> gifIds = new ArrayList<>();
        public String videoUrl;
        /** Whether the app asks for an ad before the video (VideoRoutes keeps the ads). */
        public boolean checkForAd;
        public String linkUrl;
        public String linkTitle;
        public Poll poll;
        public int commentsCount;
        public int shareLinksCount;
        /** The share links made for the post, oldest first. */
        public final List<String> shareLinks = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final Set<Long> likedBy = ConcurrentHashMap.newKeySet();
        public final Set<Long> mutedBy = ConcurrentHashMap.newKeySet();

        public List<String> hashtags() {
            List<String> tags = new ArrayList<>();
            Matcher matcher = HASHTAG.matcher(content == null ? "" : content);
            while (matcher.find()) {
                tags.add(matcher.group().toLowerCase(Locale.ROOT));
            }
            return tags;
        }
    }

    public static class Poll {
        public long id;
        public Instant endsAt;
        public final List<Question> questions = new ArrayList<>();

        boolean ended() {
            return endsAt != null && endsAt.isBefore(Instant.now());
        }
    }

    public static class Question {
        public long id;
        public String content;
        public final Set<Long> voters = ConcurrentHashMap.newKeySet();
    }

    public static class Report {
        public long id;
        public long authorId;
        public String reportableType = "Post";
        public long reportableId;
        public String reason;
    }

    PostsRoutes(BackendServer server, Store store) {
        this.store = store;
        this.baseUrl = server.url();
        seed();
        server.route("GET", "/api/v2/groups/{key}", this::wall);
        server.route("GET", "/api/v2/groups/{key}/new_members", request -> newMembers(request.path.get("key")));
        server.route("GET", "/api/v2/new_members", request -> newMembers(null));
        server.route("GET", "/api/v2/walls/{wall_id}/{sort_type}", this::wallPosts);
        server.route("GET", "/api/v2/recent_posts", request ->
                page(request, "api/v2/recent_posts", post -> walls.containsKey(post.wall), false));
        server.route("GET", "/api/v2/hashtags/{text}/posts", request -> {
            String tag = hashtag(request.path.get("text"));
            return page(request, "api/v2/hashtags/" + tag.substring(1) + "/posts", post -> post.hashtags().contains(tag), false);
        });
        server.route("GET", "/api/v2/posts/badges", this::badges);
        server.route("GET", "/api/v2/posts/{post_id}", request -> {
            JsonObject body = new JsonObject();
            body.add("post", postJson(post(request.path.get("post_id")), request.user));
            return body;
        });
        server.route("GET", "/api/v2/account/likes", this::likes);
        server.route("GET", "/api/v2/account/poll_votes", this::pollVotes);
        server.route("POST", "/api/v1/{likeType}/{post_id}/like", request -> like(request, true));
        server.route("DELETE", "/api/v1/{likeType}/{post_id}/like", request -> like(request, false));
        server.route("POST", "/api/v1/polling/questions/{question_id}/vote", this::vote);
        server.route("DELETE", "/api/v1/posts/{post_id}", this::delete);
        server.route("POST", "/api/v1/posts/{post_id}/reports", this::report);
        server.route("GET", "/api/v1/posts/{post_id}/post_notification_block", request -> notificationBlock(request, null));
        server.route("POST", "/api/v1/posts/{post_id}/post_notification_block", request -> notificationBlock(request, true));
        server.route("DELETE", "/api/v1/posts/{post_id}/post_notification_block", request -> notificationBlock(request, false));
        server.route("POST", "/api/v1/posts/{post_id}/post_share_links", this::shareLink);
        server.route("GET", "/api/v2/followed_hashtags", this::followedHashtags);
        server.route("PUT", "/api/v2/hashtags/{text}/follow", request -> follow(request, true));
        server.route("DELETE", "/api/v2/hashtags/{text}/follow", request -> follow(request, false));
    }

    // Seed data

    private void seed() {
        Store.User team = store.addUser("team@example.com", "Odins Team");
        team.role = "admin";
        team.verified = true;
        Store.User fan = store.seedUser();
        Wall main = addWall(Store.Config.MAIN_WALL, "Wall");
        main.membersCount = 2;
        Instant now = Instant.now();
        Post closed = addPost(main.key, team.id, "Best album of last year?", now.minus(6, ChronoUnit.DAYS));
        closed.poll = poll(now.minus(1, ChronoUnit.DAYS), "Northern Lights", "Iron Roads");
        closed.poll.questions.get(1).voters.add(team.id);
        addPost(main.key, fan.id, "My first post here, see you at the next #gig", now.minus(5, ChronoUnit.DAYS));
        Post link = addPost(main.key, team.id, "The tour dates are out", now.minus(4, ChronoUnit.DAYS));
        link.linkUrl = baseUrl + "tour";
        link.linkTitle = "Odins on tour";
        Post video = addPost(main.key, team.id, "Rehearsal from last night", now.minus(3, ChronoUnit.DAYS));
        video.videoUrl = baseUrl + "media/videos/" + video.id + ".mp4";
        Post images = addPost(main.key, team.id, "Backstage pictures #gig", now.minus(2, ChronoUnit.DAYS));
        images.images.add(baseUrl + "media/images/" + images.id + "-1.jpg");
        images.images.add(baseUrl + "media/images/" + images.id + "-2.jpg");
        images.likedBy.add(team.id);
        Post poll = addPost(main.key, team.id, "Which song should open the tour?", now.minus(1, ChronoUnit.DAYS));
        poll.poll = poll(now.plus(7, ChronoUnit.DAYS), "Thunder Hall", "Raven Song", "Long Winter");
        addPost(main.key, team.id, "Welcome to the Odins community wall! Tell us your favourite #music", now.minus(1, ChronoUnit.HOURS));
    }

    public synchronized Wall addWall(String key, String name) {
        Wall wall = new Wall();
        wall.key = key;
        wall.name = name;
        walls.put(key, wall);
        return wall;
    }

    public synchronized Post addPost(String wall, long authorId, String content, Instant publishedAt) {
        Post post = new Post();
        post.id = nextId++;
        post.wall = wall;
        post.authorId = authorId;
        post.content = content;
        post.publishedAt = publishedAt;
        posts.put(post.id, post);
        return post;
    }

    private synchronized Poll poll(Instant endsAt, String... answers) {
        Poll poll = new Poll();
        poll.id = nextId++;
        poll.endsAt = endsAt;
        for (String answer : answers) {
            Question question = new Question();
            question.id = nextId++;
            question.content = answer;
            poll.questions.add(question);
        }
        return poll;
    }

    // Walls and feeds

    private Object wall(BackendServer.Request request) {
        Wall wall = walls.get(request.path.get("key"));
        if (wall == null) {
            throw new BackendServer.HttpError(404, "group", "not found");
        }
        JsonObject body = new JsonObject();
        body.add("group", BackendServer.GSON.toJsonTree(wall));
        return body;
    }

    /** The newest users first; a wall's members are every user (walls are public). */
    private Object newMembers(String key) {
        if (key != null && !walls.containsKey(key)) {
            throw new BackendServer.HttpError(404, "group", "not found");
        }
        List<Store.User> users = store.users();
        users.sort(Comparator.comparingLong((Store.User user) -> user.id).reversed());
        JsonArray list = new JsonArray();
        for (Store.User user : users) {
            JsonObject participant = new JsonObject();
            participant.addProperty("id", user.id);
            participant.addProperty("display_name", user.displayName);
            participant.addProperty("verified", user.verified);
            list.add(participant);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", users.size());
        JsonObject body = new JsonObject();
        body.add("users", list);
        body.add("meta", meta);
        return body;
    }

    private Object wallPosts(BackendServer.Request request) {
        String wall = request.path.get("wall_id");
        String sort = request.path.get("sort_type");
        if (!walls.containsKey(wall)) {
            throw new BackendServer.HttpError(404, "wall", "not found");
        }
        if (!sort.equals("recent_posts") && !sort.equals("hottest_posts")) {
            throw new BackendServer.HttpError(404, "sort_type", "unknown");
        }
        return page(request, "api/v2/walls/" + wall + "/" + sort, post -> post.wall.equals(wall), sort.equals("hottest_posts"));
    }

    /** One page (?page=N, from 1) of the posts that pass the filter: the newest first, or the most liked first when hottest. */
    private Object page(BackendServer.Request request, String path, Predicate<Post> filter, boolean hottest) {
        int page = Math.max(1, Integer.parseInt(request.query.getOrDefault("page", "1")));
        Comparator<Post> order = Comparator.comparing((Post post) -> post.publishedAt).reversed();
        if (hottest) {
            order = Comparator.comparingInt((Post post) -> post.likedBy.size()).reversed().thenComparing(order);
        }
        List<Post> matching = posts.values().stream().filter(filter).sorted(order).collect(Collectors.toList());
        int from = Math.min((page - 1) * PAGE_SIZE, matching.size());
        int to = Math.min(from + PAGE_SIZE, matching.size());
        JsonArray list = new JsonArray();
        for (Post post : matching.subList(from, to)) {
            list.add(postJson(post, request.user));
        }
        JsonObject meta = new JsonObject();
        if (to < matching.size()) {
            meta.addProperty("next", baseUrl + path + "?page=" + (page + 1));
        }
        JsonObject body = new JsonObject();
        body.add("posts", list);
        body.add("meta", meta);
        return body;
    }

    Post post(String id) {
        Post post = null;
        try {
            post = posts.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
            // an id that is no number names no post
        }
        if (post == null) {
            throw new BackendServer.HttpError(404, "post", "not found");
        }
        return post;
    }

    /** A post as the app reads it (PostDto); liked and voted are the viewer's. */
    JsonObject postJson(Post post, Store.User viewer) {
        long viewerId = viewer == null ? -1 : viewer.id;
        Store.User author = store.user(post.authorId);
        JsonObject json = new JsonObject();
        json.addProperty("id", post.id);
        json.addProperty("wall", post.wall);
        json.addProperty("content", post.content);
        json.addProperty("published_at", post.publishedAt.toString());
        json.addProperty("likes_count", post.likedBy.size());
        json.addProperty("liked", post.likedBy.contains(viewerId));
        json.addProperty("comments_count", post.commentsCount);
        json.addProperty("share_links_count", post.shareLinksCount);
        json.addProperty("public_url", baseUrl + "posts/" + post.id);
        JsonObject authorJson = new JsonObject();
        authorJson.addProperty("id", post.authorId);
        authorJson.addProperty("display_name", author == null ? "" : author.displayName);
        authorJson.addProperty("verified", author != null && author.verified);
        json.add("author", authorJson);
        Wall wall = walls.get(post.wall);
        if (wall != null) {
            JsonObject group = new JsonObject();
            group.addProperty("key", wall.key);
            group.addProperty("name", wall.name);
            json.add("group", group);
        }
        JsonArray images = new JsonArray();
        for (int i = 0; i < post.images.size(); i++) {
            images.add(imageJson(post.id * 10 + i, post.images.get(i)));
        }
        json.add("images", images);
        JsonArray videos = new JsonArray();
        if (post.videoUrl != null) {
            JsonObject video = new JsonObject();
            video.addProperty("id", post.id);
            JsonObject version = new JsonObject();
            version.addProperty("base_url", post.videoUrl);
            JsonObject versions = new JsonObject();
            versions.add("low_quality", version);
            versions.add("high_quality", version);
            video.add("versions", versions);
            video.addProperty("playlist_url", post.videoUrl);
            video.addProperty("check_for_ad", post.checkForAd);
            video.addProperty("thumbnail_url", post.videoUrl.replace(".mp4", ".jpg"));
            JsonObject dimensions = new JsonObject();
            dimensions.addProperty("width", 1280);
            dimensions.addProperty("height", 720);
            video.add("thumbnail_dimensions", dimensions);
            videos.add(video);
        }
        json.add("videos", videos);
        JsonArray gifs = new JsonArray();
        post.gifIds.forEach(id -> gifs.add(gifJson(baseUrl, id)));
        json.add("gifs", gifs);
        json.addProperty("media_type", post.videoUrl != null ? "video" : !post.images.isEmpty() ? "image" : post.gifIds.isEmpty() ? "text" : "gif");
        JsonArray links = new JsonArray();
        if (post.linkUrl != null) {
            links.add(linkCard(post.linkUrl, post.linkTitle));
        }
        json.add("external_links", links);
        JsonArray hashtags = new JsonArray();
        Matcher matcher = HASHTAG.matcher(post.content == null ? "" : post.content);
        while (matcher.find()) {
            JsonObject hashtag = new JsonObject();
            hashtag.addProperty("text", matcher.group());
            hashtag.add("indices", BackendServer.GSON.toJsonTree(new int[] {matcher.start(), matcher.end()}));
            hashtags.add(hashtag);
        }
        json.add("hashtags", hashtags);
        json.add("mentions", new JsonArray());
        if (post.poll != null) {
            json.add("poll", pollJson(post.poll, viewerId));
        }
        return json;
    }

    private static JsonObject imageJson(long id, String url) {
        JsonObject version = new JsonObject();
        version.addProperty("base_url", url);
        version.addProperty("width", 1080);
        version.addProperty("height", 720);
        JsonObject versions = new JsonObject();
        versions.add("large", version);
        JsonObject image = new JsonObject();
        image.addProperty("id", id);
        image.add("versions", versions);
        return image;
    }

    private static JsonObject pollJson(Poll poll, long viewerId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", poll.id);
        json.addProperty("ends_at", poll.endsAt.toString());
        json.addProperty("results_hidden_until_finished", false);
        json.addProperty("results_hidden_until_voted", false);
        JsonArray questions = new JsonArray();
        for (Question question : poll.questions) {
            JsonObject item = new JsonObject();
            item.addProperty("id", question.id);
            item.addProperty("content", question.content);
            item.addProperty("voted", question.voters.contains(viewerId));
            item.addProperty("votes_count", question.voters.size());
            questions.add(item);
        }
        json.add("questions", questions);
        return json;
    }

    // The signed-in user's state of the posts shown

    /** The ids of a repeated query parameter (ids[]=1&ids[]=2 arrives as "1,2"). */
    private static List<Long> ids(BackendServer.Request request, String name) {
        String value = request.query.getOrDefault(name, "");
        List<Long> ids = new ArrayList<>();
        for (String id : value.split(",")) {
            if (!id.isEmpty()) {
                ids.add(Long.parseLong(id));
            }
        }
        return ids;
    }

    /** Badges shown beside each post's author; none are awarded here. */
    private Object badges(BackendServer.Request request) {
        JsonArray list = new JsonArray();
        for (long id : ids(request, "ids[]")) {
            JsonObject badge = new JsonObject();
            badge.addProperty("post_id", String.valueOf(id));
            badge.add("badges", new JsonArray());
            list.add(badge);
        }
        JsonObject body = new JsonObject();
        body.add("badges", list);
        return body;
    }

    Object likes(BackendServer.Request request) {
        Store.User user = request.user();
        JsonArray list = new JsonArray();
        for (long id : ids(request, "likeable_ids[]")) {
            Post post = posts.get(id);
            if (post != null && post.likedBy.contains(user.id)) {
                JsonObject like = new JsonObject();
                like.addProperty("likeable_id", id);
                list.add(like);
            }
        }
        JsonObject body = new JsonObject();
        body.add("likes", list);
        return body;
    }

    private Object pollVotes(BackendServer.Request request) {
        Store.User user = request.user();
        Set<Long> asked = new LinkedHashSet<>(ids(request, "question_ids[]"));
        JsonArray list = new JsonArray();
        for (Post post : posts.values()) {
            if (post.poll == null) continue;
            for (Question question : post.poll.questions) {
                if (asked.contains(question.id) && question.voters.contains(user.id)) {
                    JsonObject vote = new JsonObject();
                    vote.addProperty("question_id", question.id);
                    list.add(vote);
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("votes", list);
        return body;
    }

    // Post actions

    private Object like(BackendServer.Request request, boolean like) {
        Store.User user = request.user();
        if (!request.path.get("likeType").equals("posts")) {
            throw new BackendServer.HttpError(404, "likeable", "not found");
        }
        Post post = post(request.path.get("post_id"));
        if (like) {
            post.likedBy.add(user.id);
        } else {
            post.likedBy.remove(user.id);
        }
        return new JsonObject();
    }

    /** One answer per user and poll; a closed poll takes no votes. */
    private Object vote(BackendServer.Request request) {
        Store.User user = request.user();
        long questionId = Long.parseLong(request.path.get("question_id"));
        for (Post post : posts.values()) {
            if (post.poll == null) continue;
            for (Question question : post.poll.questions) {
                if (question.id != questionId) continue;
                if (post.poll.ended()) {
                    throw new BackendServer.HttpError(422, "poll", "closed");
                }
                if (post.poll.questions.stream().anyMatch(other -> other.voters.contains(user.id))) {
                    throw new BackendServer.HttpError(422, "poll", "already voted");
                }
                question.voters.add(user.id);
                JsonObject body = new JsonObject();
                body.add("poll", pollJson(post.poll, user.id));
                return body;
            }
        }
        throw new BackendServer.HttpError(404, "question", "not found");
    }

    /** Only the author or an admin deletes a post. */
    private Object delete(BackendServer.Request request) {
        Store.User user = request.user();
        Post post = post(request.path.get("post_id"));
        if (post.authorId != user.id && !"admin".equals(user.role)) {
            throw new BackendServer.HttpError(403, "post", "not yours");
        }
        posts.remove(post.id);
        return null;
    }

    private Object report(BackendServer.Request request) {
        Store.User user = request.user();
        Post post = post(request.path.get("post_id"));
        JsonObject sent = request.body(JsonObject.class);
        Report report = new Report();
        synchronized (this) {
            report.id = nextId++;
            report.authorId = user.id;
            report.reportableId = post.id;
            report.reason = sent != null && sent.has("reason") ? sent.get("reason").getAsString() : null;
            reports.add(report);
        }
        JsonObject body = new JsonObject();
        body.add("report", BackendServer.GSON.toJsonTree(report));
        return body;
    }

    /** GET tells whether the user muted the post's notifications; POST mutes, DELETE unmutes. */
    private Object notificationBlock(BackendServer.Request request, Boolean mute) {
        Store.User user = request.user();
        Post post = post(request.path.get("post_id"));
        if (mute == null) {
            JsonObject body = new JsonObject();
            body.addProperty("post_notification_block", post.mutedBy.contains(user.id));
            return body;
        }
        if (mute) {
            post.mutedBy.add(user.id);
        } else {
            post.mutedBy.remove(user.id);
        }
        return new JsonObject();
    }

    private Object shareLink(BackendServer.Request request) {
        request.user();
        Post post = post(request.path.get("post_id"));
        String code = UUID.randomUUID().toString().substring(0, 8);
        synchronized (post) {
            post.shareLinksCount++;
        }
        JsonObject link = new JsonObject();
        link.addProperty("url", baseUrl + "p/" + code);
        post.shareLinks.add(baseUrl + "p/" + code);
        link.addProperty("post_id", post.id);
        link.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("post_share_link", link);
        return body;
    }

    // Hashtags

    /** "#Music", "music" and "%23music" all name "#music". */
    private static String hashtag(String text) {
        String tag = text.toLowerCase(Locale.ROOT);
        return tag.startsWith("#") ? tag : "#" + tag;
    }

    private Object followedHashtags(BackendServer.Request request) {
        Store.User user = request.user();
        JsonArray list = new JsonArray();
        for (String tag : followedHashtags.getOrDefault(user.id, Set.of())) {
            JsonObject hashtag = new JsonObject();
            hashtag.addProperty("text", tag);
            hashtag.addProperty("count", posts.values().stream().filter(post -> post.hashtags().contains(tag)).count());
            list.add(hashtag);
        }
        JsonObject body = new JsonObject();
        body.add("hashtags", list);
        return body;
    }

    private Object follow(BackendServer.Request request, boolean follow) {
        Store.User user = request.user();
        String tag = hashtag(request.path.get("text"));
        Set<String> tags = followedHashtags.computeIfAbsent(user.id, id -> ConcurrentHashMap.newKeySet());
        if (follow) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
        return new JsonObject();
    }

    /** A GIF by its id as posts and comments carry it (gifs), served by the Giphy replacement. */
    static JsonObject gifJson(String baseUrl, String id) {
        JsonObject version = new JsonObject();
        version.addProperty("base_url", baseUrl + "giphy/media/" + id + ".gif");
        version.addProperty("width", 480);
        version.addProperty("height", 270);
        JsonObject versions = new JsonObject();
        versions.add("large", version);
        JsonObject webp = new JsonObject();
        webp.add("versions", versions);
        JsonObject gif = new JsonObject();
        gif.add("webp", webp);
        return gif;
    }

    /** A link's card as posts and comments carry it (external_links), titled as the page was found. */
    static JsonObject linkCard(String url, String title) {
        JsonObject og = new JsonObject();
        og.addProperty("og:url", url);
        og.addProperty("og:type", "website");
        og.addProperty("og:title", title);
        og.addProperty("og:site_name", "Odins");
        og.addProperty("og:description", "");
        og.addProperty("og:image", "");
        JsonObject link = new JsonObject();
        link.addProperty("canonical_url", url);
        link.add("og_metadata", og);
        return link;
    }
}
