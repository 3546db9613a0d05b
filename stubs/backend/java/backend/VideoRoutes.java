/*
 * Replacement for the app's backend (stub, not the real service): the videos of the posts
 * (PostsRoutes). GET /api/v1/videos/{id} redirects to the video's file (the app reads the
 * Location), GET /api/v1/videos/{id}/ad gives the ad that plays before a video that has one, and
 * /media/videos/ serves the files: placeholders, not real video, that say their length in the
 * X-Content-Duration header (seconds), as some media servers do; decoding frames is the device's.
 * A video's thumbnail (/media/videos/{id}.jpg) and the posts' pictures (/media/images/) are plain
 * one-colour JPEGs, each its own colour, served for the posts that name them. Seeded with an ad
 * before the feed's video post.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoRoutes {

    private final PostsRoutes posts;
    private final String baseUrl;
    /** The ad file before each video, by the video's (post's) id. */
    public final Map<Long, String> ads = new ConcurrentHashMap<>();

    VideoRoutes(BackendServer server, PostsRoutes posts) {
        this.posts = posts;
        this.baseUrl = server.url();
        posts.posts.values().stream().filter(post -> post.videoUrl != null).forEach(post -> {
            post.checkForAd = true;
            ads.put(post.id, baseUrl + "media/videos/ad-" + post.id + ".mp4");
        });
        server.context("/api/v1/videos/", this::video);
        server.context("/media/videos/", this::file);
        server.context("/media/images/", this::file);
    }

    private void video(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getPath().substring("/api/v1/videos/".length()).split("/");
            PostsRoutes.Post post = posts.posts.get(idOf(path[0]));
            if (post == null || post.videoUrl == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path.length == 1) {
                exchange.getResponseHeaders().set("Location", post.videoUrl);
                exchange.sendResponseHeaders(302, -1);
            } else if (path.length == 2 && path[1].equals("ad") && ads.containsKey(post.id)) {
                JsonObject ad = new JsonObject();
                ad.addProperty("id", post.id * 1000);
                ad.addProperty("presigned_playlist_url", ads.get(post.id));
                JsonObject body = new JsonObject();
                body.add("video_ad", ad);
                send(exchange, 200, "application/json", BackendServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
    }

    /** A placeholder file: an ad lasts 5 seconds, a video 30; a picture a post names has a colour of its name's. */
    private void file(HttpExchange exchange) throws IOException {
        try (exchange) {
            String url = baseUrl + exchange.getRequestURI().getPath().substring(1);
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (name.endsWith(".jpg") && posts.posts.values().stream().anyMatch(post ->
                    post.images.contains(url) || url.replace(".jpg", ".mp4").equals(post.videoUrl))) {
                Color color = Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.5f, 0.8f);
                send(exchange, 200, "image/jpeg", MusicRoutes.cover(color, "jpg"), null);
                return;
            }
            if (!name.endsWith(".mp4") || !url.contains("/media/videos/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, 200, "video/mp4", ("placeholder video " + name).getBytes(StandardCharsets.UTF_8), name.startsWith("ad-") ? "5" : "30");
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body, String duration) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (duration != null) exchange.getResponseHeaders().set("X-Content-Duration", duration);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static long idOf(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
