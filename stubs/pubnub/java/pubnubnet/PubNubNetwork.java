/*
 * Replacement for the PubNub network (stub, not PubNub's service): the app keeps the real PubNub
 * Java SDK, and its origin setting (R.string.pubnub_origin, or ServerConfig's override in tests)
 * points the SDK here. It answers the SDK's requests for the app's channels, keeping the messages
 * and who is present in memory: subscribe (a long poll that returns the messages published after
 * the caller's timetoken), publish, leave, heartbeat and here-now. The backend replacement, which
 * serves this on its own address, publishes on a channel through publish(channel, message).
 */
package pubnubnet;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the PubNub network on one HttpServer: the handlers registered in the constructor
 * share the message list and presence map under the object's lock, and each publish wakes every
 * subscribe that is waiting in wait().
 */
public class PubNubNetwork {

    /** How long a subscribe request waits for a message before it returns empty. */
    static final long HOLD_MILLIS = 20_000;

    private final List<Message> messages = new ArrayList<>();
    /** Channel, then uuid, then the time (ms) its presence runs out. */
    private final Map<String, Map<String, Long>> present = new HashMap<>();
    private long lastTimetoken;

    /** Serves the SDK's paths on the given server, so that both share one address. */
    public PubNubNetwork(HttpServer http) {
        // No handler checks the publish or subscribe key, so any keys are accepted, whereas PubNub
        // rejects unknown keys.
        http.createContext("/v2/subscribe/", exchange -> answer(exchange, this::subscribe));
        http.createContext("/publish/", exchange -> answer(exchange, this::publishRequest));
        http.createContext("/v2/presence/", exchange -> answer(exchange, this::presence));
    }

    /** Publishes a message on a channel, as the backend does; returns its timetoken. */
    public long publish(String channel, JsonElement message) {
        return publish(channel, message, "server");
    }

    /** Whether a client is subscribed to the channel now. */
    public synchronized boolean hasSubscriber(String channel) {
        return !uuids(channel).isEmpty();
    }

    /** The messages published on a channel so far, oldest first. */
    public synchronized List<JsonElement> messages(String channel) {
        List<JsonElement> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.channel.equals(channel)) found.add(message.payload);
        }
        return found;
    }

    private synchronized long publish(String channel, JsonElement message, String publisher) {
        Message published = new Message(channel, message, publisher, nextTimetoken());
        messages.add(published);
        notifyAll();
        return published.timetoken;
    }

    private long nextTimetoken() {
        lastTimetoken = Math.max(System.currentTimeMillis() * 10_000, lastTimetoken + 1);
        return lastTimetoken;
    }

    // GET /v2/subscribe/{subKey}/{channels}/0?tt=..&uuid=..&heartbeat=..
    private synchronized Object subscribe(String[] path, Map<String, String> query, String body) throws InterruptedException {
        // Only the channels in the path, tt, uuid and heartbeat are read; channel groups and
        // filter expressions, which PubNub honours, are ignored.
        List<String> channels = Arrays.asList(path[4].split(","));
        String uuid = query.getOrDefault("uuid", "");
        long ttl = Long.parseLong(query.getOrDefault("heartbeat", "300")) * 1000;
        for (String channel : channels) {
            // A subscribe here only records the uuid as present; unlike PubNub, no join, leave or
            // timeout event is ever sent on the channel's presence channel.
            present.computeIfAbsent(channel, c -> new LinkedHashMap<>()).put(uuid, System.currentTimeMillis() + ttl);
        }
        long since = Long.parseLong(query.getOrDefault("tt", "0"));
        JsonArray found = new JsonArray();
        long timetoken = since;
        if (since == 0) {
            timetoken = Math.max(System.currentTimeMillis() * 10_000, lastTimetoken);
        } else {
            long end = System.currentTimeMillis() + HOLD_MILLIS;
            while (found.size() == 0 && System.currentTimeMillis() < end) {
                for (Message message : messages) {
                    if (message.timetoken > since && channels.contains(message.channel) && found.size() < 100) {
                        found.add(message.toJson(path[3]));
                        timetoken = message.timetoken;
                    }
                }
                if (found.size() == 0) wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        JsonObject cursor = new JsonObject();
        cursor.addProperty("t", timetoken);
        // The region is always 1 here, whereas the PubNub service reports the region that served
        // the request.
        cursor.addProperty("r", 1);
        JsonObject envelope = new JsonObject();
        envelope.add("t", cursor);
        envelope.add("m", found);
        return envelope;
    }

    // GET /publish/{pubKey}/{subKey}/0/{channel}/0/{message}, or POST without the message part
    private Object publishRequest(String[] path, Map<String, String> query, String body) {
        JsonElement message = JsonParser.parseString(path.length > 7 ? path[7] : body);
        long timetoken = publish(path[5], message, query.getOrDefault("uuid", ""));
        JsonArray sent = new JsonArray();
        sent.add(1);
        sent.add("Sent");
        sent.add(String.valueOf(timetoken));
        return sent;
    }

    // /v2/presence/sub-key/{subKey}/channel/{channels}/leave or /heartbeat; /v2/presence/sub_key/{subKey}/channel/{channels}
    private synchronized Object presence(String[] path, Map<String, String> query, String body) {
        if (path.length < 7) throw new IllegalArgumentException("not a presence path");
        List<String> channels = Arrays.asList(path[6].split(","));
        String uuid = query.getOrDefault("uuid", "");
        String action = path.length > 7 ? path[7] : "here_now";
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "OK");
        reply.addProperty("service", "Presence");
        for (String channel : channels) {
            if (action.equals("leave")) {
                present.getOrDefault(channel, new HashMap<>()).remove(uuid);
            } else if (action.equals("heartbeat")) {
                long ttl = Long.parseLong(query.getOrDefault("heartbeat", "300")) * 1000;
                present.computeIfAbsent(channel, c -> new LinkedHashMap<>()).put(uuid, System.currentTimeMillis() + ttl);
            }
        }
        if (action.equals("leave")) {
            reply.addProperty("action", "leave");
        } else if (action.equals("here_now") && channels.size() == 1) {
            reply.addProperty("occupancy", uuids(channels.get(0)).size());
            reply.add("uuids", new Gson().toJsonTree(uuids(channels.get(0))));
        } else if (action.equals("here_now")) {
            JsonObject byChannel = new JsonObject();
            int total = 0;
            for (String channel : channels) {
                JsonObject occupancy = new JsonObject();
                occupancy.addProperty("occupancy", uuids(channel).size());
                occupancy.add("uuids", new Gson().toJsonTree(uuids(channel)));
                byChannel.add(channel, occupancy);
                total += uuids(channel).size();
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("total_channels", channels.size());
            payload.addProperty("total_occupancy", total);
            payload.add("channels", byChannel);
            reply.add("payload", payload);
        }
        return reply;
    }

    private List<String> uuids(String channel) {
        List<String> uuids = new ArrayList<>();
        present.getOrDefault(channel, new HashMap<>()).forEach((uuid, until) -> {
            if (until > System.currentTimeMillis()) uuids.add(uuid);
        });
        return uuids;
    }

    private interface Handler {
        Object handle(String[] path, Map<String, String> query, String body) throws Exception;
    }

    /** Runs a handler on the request's path segments (each percent-decoded, '+' kept) and sends its JSON. */
    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getRawPath().split("/");
            for (int i = 0; i < path.length; i++) path[i] = decode(path[i]);
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            Object reply;
            try {
                reply = handler.handle(path, query, body);
            } catch (InterruptedException stopped) {
                return;
            } catch (Exception error) {
                status = 400;
                JsonObject problem = new JsonObject();
                problem.addProperty("status", 400);
                problem.addProperty("error", true);
                problem.addProperty("message", "Invalid request: " + error.getMessage());
                reply = problem;
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static final class Message {
        final String channel;
        final JsonElement payload;
        final String publisher;
        final long timetoken;

        Message(String channel, JsonElement payload, String publisher, long timetoken) {
            this.channel = channel;
            this.payload = payload;
            this.publisher = publisher;
            this.timetoken = timetoken;
        }

        /** The message as a subscribe envelope carries it. */
        JsonObject toJson(String subscribeKey) {
            JsonObject published = new JsonObject();
            published.addProperty("t", timetoken);
            published.addProperty("r", 1);
            JsonObject json = new JsonObject();
            json.addProperty("a", "1");
            json.addProperty("f", 0);
            json.addProperty("i", publisher);
            json.add("p", published);
            json.addProperty("k", subscribeKey);
            json.addProperty("c", channel);
            json.addProperty("b", channel);
            json.add("d", payload);
            return json;
        }
    }
}
