/*
 * Replacement for the app's backend (stub, not the real service): the articles. It keeps each
 * article's asset (its file, with the public page url) and the users who like it, and serves an
 * article's asset, liking and unliking it, and the account's likes of assets. It is registered
 * before the posts, so that its paths for assets come first; the account's likes of any other kind
 * are answered by the posts. An article's page (HTML, made from its title and text) is what the
 * app's article screen opens when it is handed no full address: {disciple_server}/api/v2/articles/{id}/amp.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ArticlesRoutes {

    private final BackendServer server;
    public final Map<String, Article> articles = new LinkedHashMap<>();

    /** An article: its id, and the asset (id) that carries its file, likes and comments. */
    public static class Article {
        public String id;
        public long assetId;
        public String name;
        public String title;
        public String summary;
        public String text;
        public boolean likeable = true;
        public boolean commentable = true;
        public int commentsCount;
        public final Set<Long> likedBy = ConcurrentHashMap.newKeySet();
    }

    ArticlesRoutes(BackendServer server, Store store) {
        this.server = server;
        Article tour = addArticle("1", 101, "Tour diary", "Tour diary: the first week");
        tour.summary = "Five cities in seven days.";
        tour.commentsCount = 2;
        tour.text = "We started in Oslo and ended in Bergen, with a sold-out night in every city.";
        Article studio = addArticle("2", 102, "In the studio", "In the studio with the Odins");
        studio.summary = "How the new album was recorded.";
        studio.text = "Ten songs, three weeks, one old barn: the album was recorded live, all of us in one room.";
        server.route("GET", "/api/v2/articles/{article_id}/asset", request -> assetResponse(article(request.path.get("article_id"))));
        server.route("POST", "/api/v1/assets/{asset_id}/like", request -> like(request, true));
        server.route("DELETE", "/api/v1/assets/{asset_id}/like", request -> like(request, false));
        server.route("GET", "/api/v2/account/likes", this::likes);
        // The server string ends with '/', so the app asks for //api/v2/articles/{id}/amp, and the JDK's
        // server reads "//api" as an authority before the path /v2/articles/{id}/amp.
        server.context("/v2/articles/", this::page);
    }

    private void page(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getPath().split("/");
            Article article = path.length == 5 && path[4].equals("amp") && "api".equals(exchange.getRequestURI().getAuthority())
                    ? articles.get(path[3]) : null;
            if (article == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] html = ("<html><head><title>" + article.title + "</title></head><body><h1>" + article.title + "</h1><p>"
                    + article.text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        }
    }

    public synchronized Article addArticle(String id, long assetId, String name, String title) {
        Article article = new Article();
        article.id = id;
        article.assetId = assetId;
        article.name = name;
        article.title = title;
        articles.put(id, article);
        return article;
    }

    private Article article(String id) {
        Article article = articles.get(id);
        if (article == null) {
            throw new BackendServer.HttpError(404, "article", "not found");
        }
        return article;
    }

    private Article asset(long assetId) {
        return articles.values().stream().filter(article -> article.assetId == assetId).findFirst()
                .orElseThrow(() -> new BackendServer.HttpError(404, "asset", "not found"));
    }

    /** ArticleResponseDto: the asset with its counts and its file. */
    private JsonObject assetResponse(Article article) {
        JsonObject file = new JsonObject();
        file.addProperty("id", article.assetId);
        file.addProperty("title", article.title);
        file.addProperty("summary", article.summary);
        file.addProperty("public_url", server.url() + "articles/" + article.id);
        file.addProperty("commentable", article.commentable);
        file.addProperty("likeable", article.likeable);
        JsonObject asset = new JsonObject();
        asset.addProperty("id", article.assetId);
        asset.addProperty("name", article.name);
        asset.addProperty("file_type", "article");
        asset.addProperty("comments_count", article.commentsCount);
        asset.addProperty("likes_count", article.likedBy.size());
        asset.add("file", file);
        JsonObject body = new JsonObject();
        body.add("asset", asset);
        return body;
    }

    private Object like(BackendServer.Request request, boolean like) {
        Store.User user = request.user();
        Article article = asset(Long.parseLong(request.path.get("asset_id")));
        if (!article.likeable) {
            throw new BackendServer.HttpError(422, "asset", "not likeable");
        }
        if (like) {
            article.likedBy.add(user.id);
        } else {
            article.likedBy.remove(user.id);
        }
        return assetResponse(article);
    }

    /** ?likeable_type=Asset&likeable_ids[]=...: the account's likes among these assets; other kinds go to the posts. */
    Object likes(BackendServer.Request request) {
        if (!"Asset".equals(request.query.get("likeable_type"))) {
            return server.posts.likes(request);
        }
        Store.User user = request.user();
        JsonArray list = new JsonArray();
        String ids = request.query.getOrDefault("likeable_ids[]", "");
        for (String id : ids.isEmpty() ? new String[0] : ids.split(",")) {
            long assetId = Long.parseLong(id);
            articles.values().stream()
                    .filter(article -> article.assetId == assetId && article.likedBy.contains(user.id))
                    .findFirst()
                    .ifPresent(article -> {
                        JsonObject like = new JsonObject();
                        like.addProperty("likeable_id", assetId);
                        list.add(like);
                    });
        }
        JsonObject body = new JsonObject();
        body.add("likes", list);
        return body;
    }
}
