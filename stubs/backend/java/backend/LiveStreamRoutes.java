/*
 * Replacement for the app's backend (stub, not the real service): live streams and their chat.
 * A creator creates a stream (POST /api/v2/livestreams), sets it live or on standby (PUT, PATCH) and
 * reports its viewers; while a stream is live its state goes out on the PubNub control channel
 * (odins_control_v2) every few seconds, as viewers expect, and ending it sends the end. Viewers open
 * a stream (GET /api/v2/livestreams/{id}), open a chat session (which a premium-only stream refuses
 * to a user without a subscription) and keep it alive with pings, read and post the stream's messages;
 * each message posted goes out on the stream's chat channel (odins_livestreams.{id}). Seeded with one
 * stream (id 1, on standby) and its first chat message. The video itself is Bambuser's (a stand-in in stubs/android):
 * a stream's resource, /bambuser/broadcasts/{id}, gives its broadcast as the player reads it (live or
 * archived, and its size).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class LiveStreamRoutes {

    /** A stream (LivestreamDto) and its chat. */
    public static class Stream {
        public long id;
        public String state = "standby";
        public String groupKey;
        public String resourceUri;
        public String broadcastApplicationId = "bambuser-broadcast";
        public String viewApplicationId = "bambuser-view";
        public String broadcastId;
        public long viewers;
        /** The broadcast's video size. */
        transient int width = 1280, height = 720;
        transient long ownerId;
        transient final List<JsonObject> messages = new ArrayList<>();

        /** The chat's messages, oldest first (a copy). */
        public List<JsonObject> messages() {
            synchronized (messages) {
                return new ArrayList<>(messages);
            }
        }
    }

    private final BackendServer server;
    private final Store store;
    private final Map<Long, Stream> streams = new ConcurrentHashMap<>();
    private final Map<Long, Long> chatSessions = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private final ScheduledExecutorService announcer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "backend-livestreams");
        thread.setDaemon(true);
        return thread;
    });

    private final Store.User creator;
    private final Store.Session creatorSession;
    /** How many of the control channel's messages the ends have been read from. */
    private int controlRead;

    LiveStreamRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        // A creator (role artist, whom the app lets go live), with a session.
        creator = store.addUser("creator@example.com", "Cleo Creator");
        creator.role = "artist";
        creator.onboardingCompleted = true;
        creator.emailConfirmed = true;
        creator.bornAt = "1988-03-01T00:00:00.000Z";
        creator.agreedLegal = new Store.AgreedLegal(store.config.legal.privacyPolicy.version, store.config.legal.termsConditions.version);
        creatorSession = store.openSession(creator);
        // The creator is a member of the travelling fans' group, and goes live on its wall.
        server.groups.groups.get("travel").members.put(creator.id, Instant.now());
        post(newStream(store.seedUser(), null), store.seedUser(), null, "Welcome to the stream!");
        announcer.scheduleWithFixedDelay(this::announceLive, 1, 3, TimeUnit.SECONDS);

        server.route("GET", "/api/v2/livestreams/{id}", request -> body(stream(request, "id")));
        server.route("GET", "/bambuser/broadcasts/{id}", request -> {
            Stream stream = streams.get(Long.parseLong(request.path.get("id")));
            if (stream == null) throw new BackendServer.HttpError(404, "broadcast", "not found");
            JsonObject broadcast = new JsonObject();
            broadcast.addProperty("type", "live".equals(stream.state) ? "live" : "archived");
            broadcast.addProperty("width", stream.width);
            broadcast.addProperty("height", stream.height);
            return broadcast;
        });
        server.route("POST", "/api/v2/livestreams", request -> {
            if (!List.of("artist", "administrator").contains(request.user().role)) {
                throw new BackendServer.HttpError(403, "livestream", "only creators can go live");
            }
            JsonObject body = request.body(JsonObject.class);
            String group = body != null && body.has("group_key") && !body.get("group_key").isJsonNull()
                    ? body.get("group_key").getAsString() : null;
            return body(newStream(request.user(), group));
        });
        server.route("PUT", "/api/v2/livestreams/{id}", request -> setState(request));
        server.route("PATCH", "/api/v2/livestreams/{id}", request -> setState(request));
        server.route("POST", "/api/v2/livestreams/{id}/viewers", request -> {
            JsonObject body = request.body(JsonObject.class);
            stream(request, "id").viewers = body == null || !body.has("count") ? 0 : body.get("count").getAsLong();
            return null;
        });
        server.route("POST", "/api/v1/chat_sessions", request -> {
            Store.User user = request.user();
            if (store.config.livestreamPremiumRequired && !"active".equals(user.subscriptionStatus)) {
                throw new BackendServer.HttpError(403, "user", "must_be_premium");
            }
            long id = nextId.getAndIncrement();
            chatSessions.put(id, user.id);
            JsonObject session = new JsonObject();
            session.addProperty("id", id);
            JsonObject body = new JsonObject();
            body.add("chat_session", session);
            return body;
        });
        server.route("POST", "/api/v1/chat_sessions/{id}/ping", request -> {
            Long owner = chatSessions.get(Long.parseLong(request.path.get("id")));
            if (owner == null || owner != request.user().id) throw new BackendServer.HttpError(404, "chat_session", "not found");
            return null;
        });
        server.route("GET", "/api/v2/livestreams/{id}/messages", request -> {
            Stream stream = stream(request, "id");
            JsonObject body = new JsonObject();
            synchronized (stream.messages) {
                body.add("livestream_messages", BackendServer.GSON.toJsonTree(stream.messages));
            }
            return body;
        });
        server.route("POST", "/api/v2/livestreams/{id}/messages", request -> {
            Stream stream = stream(request, "id");
            Map<String, String> form = form(request.body);
            String content = form.getOrDefault("content", "").trim();
            if (content.isEmpty()) throw new BackendServer.HttpError(422, "content", "can't be blank");
            return post(stream, request.user(), form.get("uuid"), content);
        });
    }

    /** A stream the user creates, on standby. */
    public Stream newStream(Store.User owner, String groupKey) {
        Stream stream = new Stream();
        stream.id = nextId.getAndIncrement();
        stream.ownerId = owner.id;
        stream.groupKey = groupKey;
        stream.resourceUri = server.url() + "bambuser/broadcasts/" + stream.id;
        streams.put(stream.id, stream);
        return stream;
    }

    public Stream stream(long id) {
        return streams.get(id);
    }

    /** Every stream, as the backend holds it. */
    public java.util.Collection<Stream> streams() {
        return streams.values();
    }

    /** Sets the stream live, as its creator's broadcast does once it runs. */
    public void goLive(Stream stream) {
        stream.state = "live";
        control(stream, "Streaming");
    }

    /** The stream that is live now, or null. */
    public Stream liveStream() {
        return streams.values().stream().filter(s -> "live".equals(s.state)).findFirst().orElse(null);
    }

    /** Posts a message to the stream's chat as this user, and sends it out on the chat channel. */
    public JsonObject post(Stream stream, Store.User user, String uuid, String content) {
        JsonObject message = new JsonObject();
        JsonObject author = new JsonObject();
        author.addProperty("id", user.id);
        author.addProperty("display_name", user.displayName);
        synchronized (stream.messages) {
            message.addProperty("id", String.valueOf(nextId.getAndIncrement()));
            message.addProperty("uuid", uuid == null ? java.util.UUID.randomUUID().toString() : uuid);
            message.addProperty("livestream_id", String.valueOf(stream.id));
            message.addProperty("content", content);
            message.addProperty("sent_at", Instant.now().toString());
            message.add("author", author);
            stream.messages.add(message);
        }
        JsonArray batch = new JsonArray();
        batch.add(message);
        JsonObject published = new JsonObject();
        published.add("object", batch);
        server.pubnub.publish(store.config.pubnub.prefix + "livestreams." + stream.id, published);
        return message;
    }

    /** PUT and PATCH: the owner sets the stream's state (live, standby, ended) and its broadcast. */
    private Object setState(BackendServer.Request request) {
        Stream stream = stream(request, "id");
        if (stream.ownerId != request.user().id) throw new BackendServer.HttpError(403, "livestream", "not yours");
        Map<String, String> form = form(request.body);
        String state = form.get("state");
        if (state == null || !List.of("live", "standby", "ended").contains(state)) {
            throw new BackendServer.HttpError(422, "state", "invalid");
        }
        if (form.get("broadcast_id") != null) stream.broadcastId = form.get("broadcast_id");
        boolean ended = !"ended".equals(stream.state) && "ended".equals(state);
        stream.state = state;
        if (ended) control(stream, "EndStream");
        else if ("live".equals(state)) control(stream, "Streaming");
        else control(stream, "PreparingStream");
        return body(stream);
    }

    /** The seeded creator's session (a creator may go live). */
    public Store.Session creatorSession() {
        return creatorSession;
    }

    private void announceLive() {
        // A creator's app ends its stream on the control channel (EndStream, FinishedStream): the stream ends.
        List<JsonElement> control = server.pubnub.messages(store.config.pubnub.prefix + store.config.pubnub.channelControlV2);
        for (; controlRead < control.size(); controlRead++) {
            JsonObject message = control.get(controlRead).getAsJsonObject();
            String action = message.has("action") ? message.get("action").getAsString() : "";
            Stream ended = message.has("stream_id") ? streams.get(Long.parseLong(message.get("stream_id").getAsString())) : null;
            if (ended != null && !"ended".equals(ended.state) && List.of("EndStream", "FinishedStream").contains(action)) {
                ended.state = "ended";
            }
        }
        for (Stream stream : streams.values()) {
            if ("live".equals(stream.state)) control(stream, "Streaming");
        }
    }

    /** Stops announcing, with the server. */
    void stop() {
        announcer.shutdownNow();
    }

    private void control(Stream stream, String action) {
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        message.addProperty("stream_id", String.valueOf(stream.id));
        if (stream.groupKey != null) message.addProperty("group_id", stream.groupKey);
        message.addProperty("viewers_count", stream.viewers);
        server.pubnub.publish(store.config.pubnub.prefix + store.config.pubnub.channelControlV2, message);
    }

    private Stream stream(BackendServer.Request request, String name) {
        request.user();
        Stream stream;
        try {
            stream = streams.get(Long.parseLong(request.path.get(name)));
        } catch (NumberFormatException e) {
            stream = null;
        }
        if (stream == null) throw new BackendServer.HttpError(404, "livestream", "not found");
        return stream;
    }

    private static JsonElement body(Stream stream) {
        JsonObject body = new JsonObject();
        body.add("livestream", BackendServer.GSON.toJsonTree(stream));
        return body;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        if (body == null) return form;
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
