/*
 * Replacement for the app's backend (stub, not the real service): the comments of posts and files.
 * It keeps each comment (top-level or a reply), its likes and reports, and answers the comment
 * paths of the app: a post's comments and a comment's replies (paged by publish time, newest or
 * oldest first, meta.next the url of the next page), one comment, creating, editing and deleting a
 * comment of text, an uploaded image, a GIF, a sticker or a link's card (the post's comment count follows), liking and unliking, reporting, and the authors'
 * badges and the account's comment likes. Seeded with a short thread on the post the main wall
 * shows first.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CommentsRoutes {

    private final Store store;
    private final PostsRoutes posts;
    private final BackendServer server;
    private final String baseUrl;
    public final Map<Long, Comment> comments = new ConcurrentHashMap<>();
    public final List<PostsRoutes.Report> reports = new ArrayList<>();
    private long nextId = 1000;

    /** A comment of a post ("posts") or a file ("files"); replyToId is null for a top-level one. */
    public static class Comment {
        public long id;
        public String type;
        public long postId;
        public Long replyToId;
        public long authorId;
        public String content;
        public String stickerId;
        public final List<String> images = new ArrayList<>();
        public final List<String> gifIds = new ArrayList<>();
        public String linkUrl;
        public Instant publishedAt;
        public boolean edited;
        public final Set<Long> likedBy = ConcurrentHashMap.newKeySet();
    }

    /** What the app sends to create or edit a comment (CreateCommentRequestDto). */
    static class CommentBody {
        String content;
        List<String> images;
        String stickerId;
        List<String> gifIds;
        String externalLinkUrl;
    }

    static class ReportBody {
        String reason;
    }

    CommentsRoutes(BackendServer server, Store store, PostsRoutes posts) {
        this.store = store;
        this.posts = posts;
        this.server = server;
        this.baseUrl = server.url();
        seed();
        server.route("GET", "/api/v2/comments/badges", this::badges);
        server.route("GET", "/api/v1/comments/{comment_id}/replies", this::replies);
        server.route("GET", "/api/v1/comments/{comment_id}", request -> commentBody(comment(request.path.get("comment_id")), request.user));
        server.route("PATCH", "/api/v2/comments/{comment_id}", this::edit);
        server.route("DELETE", "/api/v1/comments/{comment_id}", this::delete);
        server.route("POST", "/api/v1/comments/{comment_id}/reports", this::report);
        server.routeFirst("POST", "/api/v1/comments/{comment_id}/like", request -> like(request, true));
        server.routeFirst("DELETE", "/api/v1/comments/{comment_id}/like", request -> like(request, false));
        server.routeFirst("GET", "/api/v2/account/likes", this::likes);
        server.route("GET", "/api/v1/{type}/{post_id}/comments", this::list);
        server.route("POST", "/api/v1/{type}/{post_id}/comments", this::create);
    }

    private void seed() {
        // The post the main wall shows first (its hottest: the most liked, then the newest).
        PostsRoutes.Post newest = posts.posts.values().stream()
                .filter(post -> Store.Config.MAIN_WALL.equals(post.wall))
                .max(Comparator.comparingInt((PostsRoutes.Post post) -> post.likedBy.size()).thenComparing(post -> post.publishedAt)).orElse(null);
        if (newest == null) return;
        long team = newest.authorId;
        long fan = store.seedUser().id;
        Instant now = Instant.now();
        Comment first = add("posts", newest.id, null, fan, "Great to be here!", now.minus(50, ChronoUnit.MINUTES));
        add("posts", newest.id, first.id, team, "Welcome aboard!", now.minus(40, ChronoUnit.MINUTES));
        add("posts", newest.id, null, team, "Favourite so far: Thunder Hall", now.minus(30, ChronoUnit.MINUTES)).likedBy.add(fan);
    }

    public synchronized Comment add(String type, long postId, Long replyToId, long authorId, String content, Instant publishedAt) {
        Comment comment = new Comment();
        comment.id = nextId++;
        comment.type = type;
        comment.postId = postId;
        comment.replyToId = replyToId;
        comment.authorId = authorId;
        comment.content = content;
        comment.publishedAt = publishedAt;
        comments.put(comment.id, comment);
        PostsRoutes.Post post = "posts".equals(type) ? posts.posts.get(postId) : null;
        if (post != null) post.commentsCount++;
        return comment;
    }

    // Lists

    private Object list(BackendServer.Request request) {
        String type = request.path.get("type");
        long postId = number(request.path.get("post_id"));
        if ("posts".equals(type)) posts.post(request.path.get("post_id"));
        String path = "api/v1/" + type + "/" + postId + "/comments";
        return page(request, path, "comments", comment ->
                type.equals(comment.type) && comment.postId == postId && comment.replyToId == null);
    }

    private Object replies(BackendServer.Request request) {
        Comment parent = comment(request.path.get("comment_id"));
        return page(request, "api/v1/comments/" + parent.id + "/replies", "replies", comment -> Long.valueOf(parent.id).equals(comment.replyToId));
    }

    /**
     * One page: sort_order desc gives the newest first and after_timestamp the ones published
     * before it; asc the oldest first and the ones after it. meta.next carries on from the page's
     * last comment.
     */
    private Object page(BackendServer.Request request, String path, String key, java.util.function.Predicate<Comment> filter) {
        boolean asc = "asc".equals(last(request.query.get("sort_order"), "desc"));
        int limit = (int) number(last(request.query.get("limit"), "10"));
        String after = last(request.query.get("after_timestamp"), null);
        Instant from = after == null || after.isEmpty() ? null : Instant.parse(after);
        Comparator<Comment> order = Comparator.comparing((Comment comment) -> comment.publishedAt).thenComparingLong(comment -> comment.id);
        List<Comment> matching = comments.values().stream().filter(filter)
                .filter(comment -> from == null || (asc ? comment.publishedAt.isAfter(from) : comment.publishedAt.isBefore(from)))
                .sorted(asc ? order : order.reversed()).collect(Collectors.toList());
        List<Comment> shown = matching.subList(0, Math.min(limit, matching.size()));
        JsonArray list = new JsonArray();
        for (Comment comment : shown) {
            list.add(commentJson(comment, request.user));
        }
        JsonObject meta = new JsonObject();
        if (shown.size() < matching.size()) {
            String next = shown.get(shown.size() - 1).publishedAt.toString();
            meta.addProperty("next", baseUrl + path + "?limit=" + limit + "&sort_order=" + (asc ? "asc" : "desc")
                    + "&after_timestamp=" + URLEncoder.encode(next, StandardCharsets.UTF_8));
        }
        JsonObject body = new JsonObject();
        body.add(key, list);
        body.add("meta", meta);
        return body;
    }

    // Actions

    /** A comment needs text, an image or a sticker; reply_to_id names a comment of the same post. */
    private Object create(BackendServer.Request request) {
        Store.User user = request.user();
        String type = request.path.get("type");
        long postId = number(request.path.get("post_id"));
        if ("posts".equals(type)) posts.post(request.path.get("post_id"));
        CommentBody body = request.body(CommentBody.class);
        if (body == null || isEmpty(body)) {
            throw new BackendServer.HttpError(422, "content", "can't be blank");
        }
        Long replyTo = null;
        String replyToId = request.query.get("reply_to_id");
        if (replyToId != null && !replyToId.isEmpty()) {
            Comment parent = comment(replyToId);
            if (parent.postId != postId) {
                throw new BackendServer.HttpError(422, "reply_to_id", "is not a comment of this post");
            }
            replyTo = parent.replyToId != null ? parent.replyToId : parent.id;
        }
        Comment comment = add(type, postId, replyTo, user.id, body.content, Instant.now());
        apply(comment, body);
        return commentBody(comment, user);
    }

    private Object edit(BackendServer.Request request) {
        Store.User user = request.user();
        Comment comment = own(request, user);
        CommentBody body = request.body(CommentBody.class);
        if (body == null || isEmpty(body)) {
            throw new BackendServer.HttpError(422, "content", "can't be blank");
        }
        comment.content = body.content;
        comment.images.clear();
        comment.gifIds.clear();
        comment.stickerId = null;
        apply(comment, body);
        comment.edited = true;
        return commentBody(comment, user);
    }

    /** Deleting a comment deletes its replies; the post's count drops by all of them. */
    private Object delete(BackendServer.Request request) {
        Store.User user = request.user();
        Comment comment = own(request, user);
        List<Comment> gone = comments.values().stream()
                .filter(other -> other.id == comment.id || Long.valueOf(comment.id).equals(other.replyToId))
                .collect(Collectors.toList());
        gone.forEach(other -> comments.remove(other.id));
        PostsRoutes.Post post = "posts".equals(comment.type) ? posts.posts.get(comment.postId) : null;
        if (post != null) post.commentsCount = Math.max(0, post.commentsCount - gone.size());
        return null;
    }

    private Object like(BackendServer.Request request, boolean like) {
        Store.User user = request.user();
        Comment comment = comment(request.path.get("comment_id"));
        if (like) {
            comment.likedBy.add(user.id);
        } else {
            comment.likedBy.remove(user.id);
        }
        return new JsonObject();
    }

    /** A blank reason, a report of one's own comment or a second report of it are refused. */
    private Object report(BackendServer.Request request) {
        Store.User user = request.user();
        Comment comment = comment(request.path.get("comment_id"));
        ReportBody body = request.body(ReportBody.class);
        if (body == null || body.reason == null || body.reason.trim().isEmpty()) {
            throw new BackendServer.HttpError(422, "reason", "can't be blank");
        }
        if (comment.authorId == user.id) {
            throw new BackendServer.HttpError(422, "comment", "is your own");
        }
        synchronized (reports) {
            if (reports.stream().anyMatch(report -> report.authorId == user.id && report.reportableId == comment.id)) {
                throw new BackendServer.HttpError(422, "comment", "already reported");
            }
            PostsRoutes.Report report = new PostsRoutes.Report();
            report.id = nextId++;
            report.authorId = user.id;
            report.reportableType = "Comment";
            report.reportableId = comment.id;
            report.reason = body.reason.trim();
            reports.add(report);
            JsonObject json = new JsonObject();
            json.addProperty("id", report.id);
            json.addProperty("author_id", report.authorId);
            json.addProperty("reportable_type", report.reportableType);
            json.addProperty("reportable_id", report.reportableId);
            json.addProperty("reason", report.reason);
            JsonObject response = new JsonObject();
            response.add("report", json);
            return response;
        }
    }

    /** Comment likes here; the other kinds go on to the posts store. */
    private Object likes(BackendServer.Request request) {
        if (!"Comment".equalsIgnoreCase(request.query.get("likeable_type"))) {
            return server.articles.likes(request);
        }
        Store.User user = request.user();
        JsonArray list = new JsonArray();
        for (String id : request.query.getOrDefault("likeable_ids[]", "").split(",")) {
            Comment comment = id.isEmpty() ? null : comments.get(number(id));
            if (comment != null && comment.likedBy.contains(user.id)) {
                JsonObject like = new JsonObject();
                like.addProperty("likeable_type", "Comment");
                like.addProperty("likeable_id", comment.id);
                list.add(like);
            }
        }
        JsonObject body = new JsonObject();
        body.add("likes", list);
        return body;
    }

    /** The badges of each asked-for comment's author; none are awarded here. */
    private Object badges(BackendServer.Request request) {
        JsonArray list = new JsonArray();
        for (String id : request.query.getOrDefault("ids[]", "").split(",")) {
            if (id.isEmpty()) continue;
            JsonObject badge = new JsonObject();
            badge.addProperty("comment_id", id);
            badge.add("badges", new JsonArray());
            list.add(badge);
        }
        JsonObject body = new JsonObject();
        body.add("badges", list);
        return body;
    }

    // Helpers

    private static boolean isEmpty(CommentBody body) {
        return (body.content == null || body.content.trim().isEmpty())
                && (body.images == null || body.images.isEmpty()) && (body.stickerId == null || body.stickerId.isEmpty())
                && (body.gifIds == null || body.gifIds.isEmpty()) && (body.externalLinkUrl == null || body.externalLinkUrl.isEmpty());
    }

    /** Each uploaded image by its S3 key, kept as the url the S3 replacement serves it at. */
    private void apply(Comment comment, CommentBody body) {
        if (body.images != null) body.images.forEach(key -> comment.images.add(baseUrl + "s3/" + Store.UPLOAD_BUCKET + "/" + key));
        comment.stickerId = body.stickerId;
        if (body.gifIds != null) comment.gifIds.addAll(body.gifIds);
        comment.linkUrl = body.externalLinkUrl;
    }

    private Comment own(BackendServer.Request request, Store.User user) {
        Comment comment = comment(request.path.get("comment_id"));
        if (comment.authorId != user.id && !"admin".equals(user.role)) {
            throw new BackendServer.HttpError(403, "comment", "not yours");
        }
        return comment;
    }

    Comment comment(String id) {
        Comment comment = comments.get(number(id));
        if (comment == null) {
            throw new BackendServer.HttpError(404, "comment", "not found");
        }
        return comment;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The last of a repeated query value (the app's own argument after the path's fixed one). */
    private static String last(String value, String fallback) {
        if (value == null) return fallback;
        String[] values = value.split(",");
        return values.length == 0 ? fallback : values[values.length - 1];
    }

    private JsonObject commentBody(Comment comment, Store.User viewer) {
        JsonObject body = new JsonObject();
        body.add("comment", commentJson(comment, viewer));
        return body;
    }

    /** A comment as the app reads it (CommentDto); liked is the viewer's. */
    JsonObject commentJson(Comment comment, Store.User viewer) {
        Store.User author = store.user(comment.authorId);
        JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        if (comment.replyToId != null) json.addProperty("reply_to_id", String.valueOf(comment.replyToId));
        JsonObject authorJson = new JsonObject();
        authorJson.addProperty("id", comment.authorId);
        authorJson.addProperty("display_name", author == null ? "" : author.displayName);
        authorJson.addProperty("verified", author != null && author.verified);
        json.add("author", authorJson);
        json.addProperty("edited", comment.edited);
        json.addProperty("published_at", comment.publishedAt.toString());
        json.addProperty("liked", viewer != null && comment.likedBy.contains(viewer.id));
        json.addProperty("likes_count", comment.likedBy.size());
        json.addProperty("replies_count", comments.values().stream().filter(other -> Long.valueOf(comment.id).equals(other.replyToId)).count());
        json.addProperty("content", comment.content);
        JsonArray images = new JsonArray();
        for (String url : comment.images) {
            JsonObject version = new JsonObject();
            version.addProperty("base_url", url);
            version.addProperty("width", 1080);
            version.addProperty("height", 720);
            JsonObject versions = new JsonObject();
            versions.add("large", version);
            JsonObject image = new JsonObject();
            image.add("versions", versions);
            images.add(image);
        }
        json.add("images", images);
        // A GIF by its id, as the Giphy replacement serves it.
        JsonArray gifs = new JsonArray();
        comment.gifIds.forEach(id -> gifs.add(PostsRoutes.gifJson(baseUrl, id)));
        json.add("gifs", gifs);
        // A link's card, titled as the preview request found the page.
        JsonArray links = new JsonArray();
        if (comment.linkUrl != null && !comment.linkUrl.isEmpty()) {
            links.add(PostsRoutes.linkCard(comment.linkUrl, server.postEditor().linkTitle(comment.linkUrl)));
        }
        json.add("external_links", links);
        // The app's mapper reads every list, so each goes out even when empty.
        for (String list : new String[] {"hashtags", "mentions", "videos"}) {
            json.add(list, new JsonArray());
        }
        if (comment.stickerId != null) {
            json.add("sticker", StickersRoutes.sticker(baseUrl, comment.stickerId)); // with its images, as the packs list it
        }
        return json;
    }
}
