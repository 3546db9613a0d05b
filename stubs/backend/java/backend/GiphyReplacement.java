/*
 * Replacement for the Giphy API (stub, not the real service): the app's GiphyDataSource reaches it
 * through the setting giphy_server (or ServerConfig.GIPHY_SERVER_OVERRIDE), which points at
 * <backend url>giphy/. It holds a few GIF entries of its own and serves GET
 * /giphy/v1/gifs/trending (all of them, most popular first) and GET /giphy/v1/gifs/search?q=
 * (those whose title holds every word of q), paged by limit and offset as Giphy's API is. Each
 * entry's images are plain one-colour GIFs it draws itself, under /giphy/media/{id}.gif.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;

public class GiphyReplacement {

    /** A GIF entry: its id, title, popularity and colour. */
    static class Gif {
        final String id;
        final String title;
        final int popularity;
        final Color color;

        Gif(String id, String title, int popularity, Color color) {
            this.id = id;
            this.title = title;
            this.popularity = popularity;
            this.color = color;
        }
    }

    final List<Gif> gifs = new ArrayList<>(Arrays.asList(
            new Gif("gif-happy-dance", "happy dance", 90, new Color(0xF2B134)),
            new Gif("gif-thumbs-up", "thumbs up yes", 80, new Color(0x2E9E5B)),
            new Gif("gif-guitar-solo", "guitar solo rock", 70, new Color(0xC0392B)),
            new Gif("gif-crowd-cheer", "crowd cheer concert", 60, new Color(0x3A7BD5)),
            new Gif("gif-happy-cat", "happy cat", 50, new Color(0x8E44AD))));

    private final String baseUrl;

    private GiphyReplacement(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    static GiphyReplacement register(BackendServer server) {
        GiphyReplacement giphy = new GiphyReplacement(server.url() + "giphy/");
        server.route("GET", "/giphy/v1/gifs/trending", request -> giphy.page(giphy.trending(), request));
        server.route("GET", "/giphy/v1/gifs/search", request -> giphy.page(giphy.search(request.query.getOrDefault("q", "")), request));
        server.context("/giphy/media/", giphy::media);
        return giphy;
    }

    List<Gif> trending() {
        List<Gif> sorted = new ArrayList<>(gifs);
        sorted.sort((a, b) -> b.popularity - a.popularity);
        return sorted;
    }

    List<Gif> search(String query) {
        List<Gif> found = new ArrayList<>();
        for (Gif gif : trending()) {
            boolean all = true;
            for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                all &= gif.title.contains(word);
            }
            if (all) {
                found.add(gif);
            }
        }
        return found;
    }

    /**
     * The api_key that the Giphy API requires is never read here, and the body carries no meta
     * object, which the real API sends beside data and pagination.
     */
    private Object page(List<Gif> list, BackendServer.Request request) {
        int offset = Integer.parseInt(request.query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "25"));
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) {
            data.add(json(list.get(i)));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", list.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("pagination", pagination);
        return body;
    }

    private JsonObject json(Gif gif) {
        String url = baseUrl + "media/" + gif.id + ".gif";
        JsonObject image = new JsonObject();
        image.addProperty("url", url);
        image.addProperty("width", "100");
        image.addProperty("height", "100");
        // Only three renditions are given, and all of them are the same 100 by 100 image, whereas
        // the Giphy API returns many renditions of differing sizes.
        JsonObject images = new JsonObject();
        images.add("original", image);
        images.add("fixed_height_downsampled", image);
        images.add("fixed_height_small_still", image);
        JsonObject json = new JsonObject();
        json.addProperty("id", gif.id);
        json.addProperty("url", url);
        json.addProperty("title", gif.title);
        json.add("images", images);
        return json;
    }

    private void media(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring("/giphy/media/".length()).replace(".gif", "");
            Gif gif = gifs.stream().filter(g -> g.id.equals(name)).findFirst().orElse(null);
            if (gif == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D graphics = image.createGraphics();
            graphics.setColor(gif.color);
            graphics.fillRect(0, 0, 100, 100);
            graphics.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "gif", bytes);
            exchange.getResponseHeaders().set("Content-Type", "image/gif");
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        }
    }
}
