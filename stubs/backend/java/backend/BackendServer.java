/*
 * Replacement for the app's backend (stub, not the real service): a small REST/JSON server on
 * this machine's loopback interface, for the tests and the start command. It keeps its state in
 * memory (Store) and answers the paths the app's Retrofit interfaces call. JSON keys are
 * snake_case, as the app's Gson (FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES) expects.
 *
 * Authentication is the app's AuthenticationToken: headers X-Secret-Id and X-Secret. A request
 * without them is anonymous; a request whose token is unknown, wrong or expired gets 403, which
 * the app's AuthInterceptor answers with POST /api/v1/sessions/{secret_id}/refresh.
 */
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final AccountRoutes accounts;
    private final PostEditorRoutes postEditor;
    private final S3Replacement s3;
    private final GiphyReplacement giphy;
    /** The PubNub network's replacement (stubs/pubnub), served on this server's address. */
    public final pubnubnet.PubNubNetwork pubnub;
    public final PlatformRoutes platform;
    /** Articles (assets) and their likes. */
    public final ArticlesRoutes articles;
    /** The walls and their posts. */
    public final PostsRoutes posts;
    /** The conversations and their messages. */
    public final MessagingRoutes messaging;
    /** Friendships, friend requests, follows, blocks and user reports. */
    public final PeopleRoutes people;
    /** Groups, their members and membership requests, and the members directory's search. */
    public final GroupsRoutes groups;
    public final MainScreenRoutes mainScreen;
    /** Account and settings: log-out, deletion, preferences, email and name, the profile's fields. */
    public final AccountSettingsRoutes accountSettings;
    /** The live streams and their chat. */
    public final LiveStreamRoutes liveStreams;
    /** The Sentry replacement (the events the app reports) and the Papertrail replacement (its log lines). */
    public final SentryReplacement sentry;
    public final PapertrailReplacement papertrail;

    private BackendServer(HttpServer http) throws IOException {
        this.http = http;
        this.store = new Store(url());
        this.pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        });
        route("GET", "/api/v1/startup", this::startup);
        route("GET", "/api/v1/configuration", request -> store.config);
        route("GET", "/api/v2/paywall", request -> store.paywall);
        route("GET", "/api/v1/account", request -> account(request.user()));
        route("POST", "/api/v1/sessions/{secret_id}/refresh", this::refreshSession);
        // Each area's endpoints, in its own class of this package:
        accounts = new AccountRoutes(this, store);
        postEditor = PostEditorRoutes.register(this, store);
        s3 = S3Replacement.register(this);
        giphy = GiphyReplacement.register(this);
        this.pubnub = new pubnubnet.PubNubNetwork(http);
        this.platform = new PlatformRoutes(this, store);
        this.articles = new ArticlesRoutes(this, store);
        this.posts = new PostsRoutes(this, store);
        new EventsRoutes(this, store);
        new WebPagesRoutes(this, store);
        this.messaging = new MessagingRoutes(this, store);
        this.people = new PeopleRoutes(this, store, posts);
        this.groups = new GroupsRoutes(this, store, posts);
        this.mainScreen = new MainScreenRoutes(this, store);
        new BillingRoutes(this, store);
        this.accountSettings = new AccountSettingsRoutes(this, store);
        this.liveStreams = new LiveStreamRoutes(this, store);
        new CommentsRoutes(this, store, posts);
        new MusicRoutes(this);
        new ArchiveRoutes(this, store);
        new StickersRoutes(this, store);
        new VideoRoutes(this, posts);
        this.sentry = SentryReplacement.register(this);
        int port = http.getAddress().getPort();
        this.papertrail = new PapertrailReplacement(port == 18080 ? "127.0.0.1" : "127." + (port >> 8) + "." + (port & 255) + ".1");
        http.createContext("/", this::dispatch).getFilters().add(CLOSE);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http);
        http.start();
        return server;
    }

    /**
     * The server the app talks to in a test: on -Dbackend.port (default 18080, the port of the app's
     * disciple_server); on another port the app's own ServerConfig override points it there.
     */
    public static BackendServer startForApp() throws IOException {
        BackendServer server = start(Integer.getInteger("backend.port", 18080));
        config.ServerConfig.setSERVER_ENDPOINT_OVERRIDE(server.url().equals("http://127.0.0.1:18080/") ? null : server.url());
        config.ServerConfig.setS3_ENDPOINT_OVERRIDE(server.url() + "s3");
        config.ServerConfig.setGIPHY_SERVER_OVERRIDE(server.url() + "giphy/");
        config.ServerConfig.setPING_HOST_OVERRIDE(server.url() + "generate_204");
        config.ServerConfig.setPUBNUB_ORIGIN_OVERRIDE(server.url().equals("http://127.0.0.1:18080/") ? null : server.url());
        config.ServerConfig.setSENTRY_DSN_OVERRIDE(server.url().equals("http://127.0.0.1:18080/") ? null : server.url().replace("//", "//odins@") + "sentry/1");
        config.ServerConfig.setPAPERTRAIL_HOST_OVERRIDE(server.url().equals("http://127.0.0.1:18080/") ? null : server.papertrail.host());
        return server;
    }

    /** The base URL, with a trailing slash, e.g. "http://127.0.0.1:18080/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    /** Sign-up and log-in: the mails kept per address, Google's tokens, the passwords. */
    public AccountRoutes accounts() {
        return accounts;
    }

    public PostEditorRoutes postEditor() {
        return postEditor;
    }

    public S3Replacement s3() {
        return s3;
    }

    /** Serves a path prefix with a handler of its own, for replies that are not JSON (the S3 replacement's). */
    void context(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(prefix, handler).getFilters().add(CLOSE);
    }

    /**
     * Each answer ends its connection: a test class starts the server again on the same port for each test,
     * and a connection the app's HTTP client kept from the stopped one failed the next test's requests
     * ("unexpected end of stream", retried on other kept connections until it gave up).
     */
    private static final com.sun.net.httpserver.Filter CLOSE = com.sun.net.httpserver.Filter.beforeHandler(
            "Connection: close", exchange -> exchange.getResponseHeaders().set("Connection", "close"));

    public void stop() {
        liveStreams.stop();
        papertrail.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    /** Starts the server on the port given as argument (default 18080); it runs until killed. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        Store.Session session = server.store().seedSession();
        System.out.println("Backend replacement at " + server.url());
        System.out.println("Seeded session: X-Secret-Id " + session.secretId + ", X-Secret " + session.secret);
    }

    // Endpoints

    /** Anonymous callers get the counters of a blank user, and no "user". */
    private Object startup(Request request) {
        Store.User user = request.user == null ? new Store.User() : request.user;
        JsonObject body = new JsonObject();
        if (request.user != null) {
            body.add("user", accountJson(user, user));
        }
        body.addProperty("unread_messages_count", user.unreadMessagesCount);
        body.addProperty("friend_requests_count", user.friendRequestsCount);
        body.add("unread_post_counts", GSON.toJsonTree(user.unreadPostCounts));
        body.add("owned_products", GSON.toJsonTree(user.ownedProducts));
        body.add("owned_subscriptions", GSON.toJsonTree(user.ownedSubscriptions));
        body.add("owned_web_subscriptions", GSON.toJsonTree(user.ownedWebSubscriptions));
        body.add("on_hold_android_subscription_purchases", GSON.toJsonTree(user.onHoldAndroidSubscriptionPurchases));
        body.addProperty("unread_activities_total_count", user.unreadActivitiesCount);
        body.addProperty("updates_channel", request.user == null ? "updates_public" : "updates_user_" + user.id);
        return body;
    }

    private Object account(Store.User user) {
        JsonObject body = new JsonObject();
        body.add("user", accountJson(user, user));
        return body;
    }

    /** The session client sends no auth headers; the old secret and refresh token prove the session. */
    private Object refreshSession(Request request) {
        Store.Session session = store.refresh(request.path.get("secret_id"),
                request.query.get("secret"), request.query.get("refresh_token"));
        if (session == null) {
            throw new HttpError(403, "session", "invalid");
        }
        JsonObject body = new JsonObject();
        body.add("token", GSON.toJsonTree(session));
        return body;
    }

    /** The account, its posts counted from the walls' posts; one's own account is not followable. */
    JsonObject accountJson(Store.User user, Store.User viewer) {
        JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
        json.addProperty("relationship", user == viewer ? "self" : "no_relation");
        json.addProperty("posts_count", posts.posts.values().stream().filter(post -> post.authorId == user.id).count());
        json.addProperty("followable", user != viewer && user.followable);
        return json;
    }

    // Routing

    /** A handler returns the body to send as JSON with 200, or null for 204, or throws HttpError. */
    interface Handler {
        Object handle(Request request);
    }

    static class HttpError extends RuntimeException {
        final int status;
        final String key;

        HttpError(int status, String key, String message) {
            super(message);
            this.status = status;
            this.key = key;
        }
    }

    static class Request {
        final Map<String, String> path;
        final Map<String, String> query;
        final String body;
        final Store.User user;

        Request(Map<String, String> path, Map<String, String> query, String body, Store.User user) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.user = user;
        }

        /** The signed-in user; 401 for an anonymous request. */
        Store.User user() {
            if (user == null) {
                throw new HttpError(401, "session", "required");
            }
            return user;
        }

        <T> T body(Class<T> type) {
            return GSON.fromJson(body, type);
        }
    }

    /** A method and a path pattern whose {name} parts become path parameters. */
    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher parameter = Pattern.compile("\\{([^/}]+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int end = 0;
            while (parameter.find()) {
                regex.append(Pattern.quote(path.substring(end, parameter.start()))).append("([^/]+)");
                names.add(parameter.group(1));
                end = parameter.end();
            }
            regex.append(Pattern.quote(path.substring(end)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Like route, but matched before the routes already registered (an area taking over a path of another). */
    void routeFirst(String method, String path, Handler handler) {
        routes.add(0, new Route(method, path, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            int status;
            Object reply;
            try {
                reply = handle(exchange);
                status = reply == null ? 204 : 200;
            } catch (HttpError error) {
                status = error.status;
                JsonObject errors = new JsonObject();
                errors.addProperty(error.key, error.getMessage());
                JsonObject body = new JsonObject();
                body.add("errors", errors);
                reply = body;
            } catch (RuntimeException error) {
                status = 500;
                reply = null;
                error.printStackTrace();
            }
            byte[] bytes = reply == null ? new byte[0] : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }

    private Object handle(HttpExchange exchange) throws IOException {
        if (store.isFailing()) {
            throw new HttpError(500, "server", "unavailable");
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                Map<String, String> parameters = new HashMap<>();
                for (int i = 0; i < route.names.size(); i++) {
                    parameters.put(route.names.get(i), decode(matcher.group(i + 1)));
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                return route.handler.handle(new Request(parameters,
                        query(exchange.getRequestURI().getRawQuery()), body, caller(exchange)));
            }
        }
        throw new HttpError(404, "path", "not found");
    }

    /** The user of the request's session, null without auth headers; 403 for an unknown or expired session. */
    private Store.User caller(HttpExchange exchange) {
        String secretId = exchange.getRequestHeaders().getFirst("X-Secret-Id");
        if (secretId == null) {
            return null;
        }
        Store.Session session = store.session(secretId, exchange.getRequestHeaders().getFirst("X-Secret"));
        if (session == null) {
            throw new HttpError(403, "session", "expired");
        }
        return store.user(session.userId);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    // A repeated name (ids[]=1&ids[]=2) keeps every value, comma-separated.
                    query.merge(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)), (a, b) -> a + "," + b);
                } else if (!pair.isEmpty()) {
                    query.put(decode(pair), "");
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
