/*
 * The post editor's endpoints of the backend replacement (stub, not the real service): creating
 * (POST /api/v1/posts) and editing (PATCH /api/v2/posts/{post-id}) posts, kept in its posts store and the walls' (PostsRoutes);
 * upload rights for the S3 replacement (POST /api/v1/federated_credentials); link preview requests
 * (POST /api/v2/external_links, whose card it publishes on PubNub as the real service does); and the @mention
 * and #hashtag suggestions (GET /api/v2/users/mentionables, GET /api/v2/hashtags), from a few
 * users it seeds and the hashtags of the posts.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostEditorRoutes {

    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private final BackendServer server;
    private final Store store;
    /** The posts store: post JSON (as the app's PostDto reads it) by id, newest last. */
    private final Map<Long, JsonObject> posts = new LinkedHashMap<>();
    private final List<String> linkRequests = new ArrayList<>();
    /** The title of each link's card, by its url. */
    private final Map<String, String> linkTitles = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<String> seedHashtags = new ArrayList<>(List.of("music", "musicians", "tour"));

    private PostEditorRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        store.addUser("alex@example.com", "Alex Rivers");
        store.addUser("alexa@example.com", "Alexa Stone");
        store.addUser("morgan@example.com", "Morgan Lee");
    }

    static PostEditorRoutes register(BackendServer server, Store store) {
        PostEditorRoutes routes = new PostEditorRoutes(server, store);
        server.route("POST", "/api/v1/posts", routes::create);
        server.route("PATCH", "/api/v2/posts/{post-id}", routes::edit);
        server.route("POST", "/api/v1/federated_credentials", routes::credentials);
        server.route("POST", "/api/v2/external_links", routes::externalLink);
        server.route("GET", "/api/v2/users/mentionables", routes::mentionables);
        server.route("GET", "/api/v2/hashtags", routes::hashtags);
        return routes;
    }

    public synchronized List<JsonObject> posts() {
        return new ArrayList<>(posts.values());
    }

    public synchronized JsonObject post(long id) {
        return posts.get(id);
    }

    /** The title a preview request found for the link's page, or null. */
    String linkTitle(String url) {
        return linkTitles.get(url);
    }

    public synchronized List<String> linkRequests() {
        return new ArrayList<>(linkRequests);
    }

    /** A post needs text, an image, a video or a GIF; the wall is required. */
    private synchronized Object create(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject body = request.body(JsonObject.class);
        JsonObject options = body.getAsJsonObject("post");
        String content = string(body, "content");
        JsonArray images = array(body, "images");
        JsonArray videos = array(body, "videos");
        JsonArray gifIds = array(body, "gif_ids");
        if ((content == null || content.isBlank()) && images.size() == 0 && videos.size() == 0 && gifIds.size() == 0) {
            throw new BackendServer.HttpError(422, "content", "can't be blank");
        }
        if (options == null || string(options, "wall") == null || string(options, "wall").isEmpty()) {
            throw new BackendServer.HttpError(422, "wall", "can't be blank");
        }
        JsonObject post = new JsonObject();
        // The post goes into the walls' store too, under the same id, so the wall shows it.
        PostsRoutes.Post shown = server.posts.addPost(string(options, "wall"), user.id, content, Instant.now());
        post.addProperty("id", shown.id);
        post.add("author", author(user));
        post.addProperty("published_at", Instant.now().toString());
        post.add("images", media(images));
        post.add("videos", new JsonArray());
        JsonArray gifs = new JsonArray();
        gifIds.forEach(id -> { shown.gifIds.add(id.getAsString()); gifs.add(PostsRoutes.gifJson(server.url(), id.getAsString())); });
        post.add("gifs", gifs);
        post.add("external_links", new JsonArray());
        post.addProperty("media_type", videos.size() > 0 ? "video" : images.size() > 0 ? "image" : gifIds.size() > 0 ? "gif" : "none");
        apply(post, content, options, array(body, "mentions"));
        posts.put(post.get("id").getAsLong(), post);
        post.getAsJsonArray("images").forEach(image -> shown.images.add(image.getAsJsonObject().getAsJsonObject("versions")
                .getAsJsonObject("1024").get("base_url").getAsString()));
        // A link's card shown in the editor comes as its url (the request's "hashtag").
        String link = string(body, "hashtag");
        if (link != null && linkTitles.containsKey(link)) {
            shown.linkUrl = link;
            shown.linkTitle = linkTitles.get(link);
        }
        return wrap(post);
    }

    /** Only the author edits a post; its text, wall, options and mentions change. */
    private synchronized Object edit(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject post = posts.get(Long.parseLong(request.path.get("post-id")));
        PostsRoutes.Post shown = server.posts.posts.get(Long.parseLong(request.path.get("post-id")));
        if (post == null && shown != null) {
            // A post of the walls' store that the editor has not seen yet (a seeded one).
            post = new JsonObject();
            post.addProperty("id", shown.id);
            post.add("author", author(store.user(shown.authorId)));
            post.addProperty("wall", shown.wall);
            post.add("images", new JsonArray());
            shown.images.forEach(post.getAsJsonArray("images")::add);
            posts.put(shown.id, post);
        }
        if (post == null) {
            throw new BackendServer.HttpError(404, "post", "not found");
        }
        if (post.getAsJsonObject("author").get("id").getAsLong() != user.id) {
            throw new BackendServer.HttpError(403, "post", "not yours");
        }
        JsonObject body = request.body(JsonObject.class);
        String content = string(body, "content");
        if ((content == null || content.isBlank()) && post.getAsJsonArray("images").size() == 0) {
            throw new BackendServer.HttpError(422, "content", "can't be blank");
        }
        JsonObject options = body.getAsJsonObject("post");
        if (options != null && (string(options, "wall") == null || string(options, "wall").isEmpty())) {
            options.addProperty("wall", post.get("wall").getAsString());
        }
        apply(post, content, options, array(body, "mentions"));
        post.addProperty("edited", true);
        if (shown != null) {
            shown.content = content;
            shown.wall = post.get("wall").getAsString();
            return wrap(server.posts.postJson(shown, user));
        }
        return wrap(post);
    }

    private void apply(JsonObject post, String content, JsonObject options, JsonArray mentionIds) {
        post.addProperty("content", content);
        if (options != null) {
            post.addProperty("wall", string(options, "wall"));
            post.addProperty("exclusive", options.has("subscriber_only") && options.get("subscriber_only").getAsBoolean());
            post.addProperty("shareable", !(options.has("sharing_disabled") && options.get("sharing_disabled").getAsBoolean()));
        }
        JsonArray mentions = new JsonArray();
        for (JsonElement id : mentionIds) {
            Store.User mentioned = store.user(id.getAsLong());
            int at = mentioned == null || content == null ? -1 : content.indexOf("@" + mentioned.displayName);
            if (at >= 0) {
                JsonObject mention = new JsonObject();
                mention.addProperty("user_id", mentioned.id);
                mention.add("indices", indices(at, at + mentioned.displayName.length() + 1));
                mentions.add(mention);
            }
        }
        post.add("mentions", mentions);
        JsonArray hashtags = new JsonArray();
        Matcher matcher = HASHTAG.matcher(content == null ? "" : content);
        while (matcher.find()) {
            JsonObject hashtag = new JsonObject();
            hashtag.addProperty("text", matcher.group(1));
            hashtag.add("indices", indices(matcher.start(), matcher.end()));
            hashtags.add(hashtag);
        }
        post.add("hashtags", hashtags);
    }

    /** Each uploaded image by its S3 key, as an image with one version served by the S3 replacement. */
    private JsonArray media(JsonArray keys) {
        JsonArray images = new JsonArray();
        for (JsonElement key : keys) {
            JsonObject version = new JsonObject();
            version.addProperty("base_url", server.url() + "s3/" + Store.UPLOAD_BUCKET + "/" + key.getAsString());
            version.addProperty("width", 1024);
            version.addProperty("height", 1024);
            JsonObject versions = new JsonObject();
            versions.add("1024", version);
            JsonObject image = new JsonObject();
            image.addProperty("id", Math.abs(key.getAsString().hashCode()));
            image.add("versions", versions);
            images.add(image);
        }
        return images;
    }

    /** Fresh upload rights for the upload bucket under the caller's own key prefix. */
    private Object credentials(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject policy = new JsonObject();
        policy.addProperty("key_prefix", "uploads/" + user.id);
        policy.addProperty("region", "eu-west-1");
        policy.addProperty("bucket", Store.UPLOAD_BUCKET);
        JsonObject credentials = new JsonObject();
        credentials.addProperty("session_token", UUID.randomUUID().toString());
        credentials.addProperty("access_key_id", "AKID" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ROOT));
        credentials.addProperty("secret_access_key", UUID.randomUUID().toString());
        JsonObject body = new JsonObject();
        body.addProperty("bucket_name", Store.UPLOAD_BUCKET);
        body.add("policy", policy);
        body.add("credentials", credentials);
        return body;
    }

    private synchronized Object externalLink(BackendServer.Request request) {
        request.user();
        String url = request.query.get("url");
        if (url == null || url.isBlank()) {
            throw new BackendServer.HttpError(422, "url", "can't be blank");
        }
        linkRequests.add(url);
        // As the real service: the card is made from the page and published on the link's channel.
        new Thread(() -> publishCard(url)).start();
        JsonObject body = new JsonObject();
        body.addProperty("url", url);
        return body;
    }

    /** The link's card (its page's og:title or title, else its host) on the channel the app listens on. */
    private void publishCard(String url) {
        String channel;
        try {
            channel = store.config.pubnub.prefix + "external_link_requests."
                    + String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(url.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String title = java.net.URI.create(url).getHost();
        String image = "";
        try {
            java.net.URLConnection page = new java.net.URL(url).openConnection();
            page.setConnectTimeout(2000);
            page.setReadTimeout(2000);
            String html = new String(page.getInputStream().readNBytes(65536), java.nio.charset.StandardCharsets.UTF_8);
            Matcher found = Pattern.compile("property=\"og:title\" content=\"([^\"]*)\"|<title>([^<]*)</title>").matcher(html);
            if (found.find()) title = found.group(1) != null ? found.group(1) : found.group(2);
            found = Pattern.compile("property=\"og:image\" content=\"([^\"]*)\"").matcher(html);
            if (found.find()) image = found.group(1);
        } catch (java.io.IOException e) {
            // A page that can't be read: the card names its host.
        }
        for (int i = 0; i < 100 && !server.pubnub.hasSubscriber(channel); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        linkTitles.put(url, title);
        JsonObject og = new JsonObject();
        og.addProperty("og:url", url);
        og.addProperty("og:title", title);
        og.addProperty("og:image", image);
        JsonObject link = new JsonObject();
        link.addProperty("canonical_url", url);
        link.add("og_metadata", og);
        JsonObject card = new JsonObject();
        card.add("external_link", link);
        server.pubnub.publish(channel, card);
    }

    /** Users other than the caller whose display name, or one of its words, starts with the text. */
    private Object mentionables(BackendServer.Request request) {
        Store.User caller = request.user();
        String prefix = request.query.getOrDefault("display_name", "").toLowerCase(Locale.ROOT);
        JsonArray users = new JsonArray();
        for (Store.User user : store.users()) {
            if (user.id == caller.id) {
                continue;
            }
            for (String word : user.displayName.toLowerCase(Locale.ROOT).split(" ")) {
                if (word.startsWith(prefix) || user.displayName.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    users.add(author(user));
                    break;
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("users", users);
        return body;
    }

    /** Hashtags starting with the text, counted over the posts; the seeded ones count once. */
    private synchronized Object hashtags(BackendServer.Request request) {
        request.user();
        String prefix = request.query.getOrDefault("text", "").toLowerCase(Locale.ROOT);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String tag : seedHashtags) {
            counts.merge(tag, 1, Integer::sum);
        }
        for (JsonObject post : posts.values()) {
            for (JsonElement tag : post.getAsJsonArray("hashtags")) {
                counts.merge(tag.getAsJsonObject().get("text").getAsString().toLowerCase(Locale.ROOT), 1, Integer::sum);
            }
        }
        JsonArray hashtags = new JsonArray();
        counts.entrySet().stream()
                .filter(entry -> entry.getKey().startsWith(prefix))
                .sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(entry -> {
                    JsonObject hashtag = new JsonObject();
                    // With its sign, as the editor inserts a chosen suggestion's text in place of the typed tag.
                    hashtag.addProperty("text", "#" + entry.getKey());
                    hashtag.addProperty("count", entry.getValue());
                    hashtags.add(hashtag);
                });
        JsonObject body = new JsonObject();
        body.add("hashtags", hashtags);
        return body;
    }

    private static JsonObject author(Store.User user) {
        JsonObject author = new JsonObject();
        author.addProperty("id", user.id);
        author.addProperty("display_name", user.displayName);
        author.addProperty("verified", user.verified);
        return author;
    }

    private static JsonObject wrap(JsonObject post) {
        JsonObject body = new JsonObject();
        body.add("post", post);
        return body;
    }

    private static JsonArray indices(int start, int end) {
        JsonArray indices = new JsonArray();
        indices.add(start);
        indices.add(end);
        return indices;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : new JsonArray();
    }
}
