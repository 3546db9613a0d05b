/*
 * Replacement for Sentry's ingestion (stub, not the real service): the app's Sentry SDK reaches it
 * through the setting sentry_dsn (or ServerConfig.SENTRY_DSN_OVERRIDE), whose project path makes
 * the SDK post to <backend url>sentry/api/1/envelope/. It takes each envelope (gzipped or not: a
 * header line, then items, each a header line whose "length" gives the size of the payload that
 * follows) and keeps the payloads of the "event" items; sessions and other items are taken and
 * dropped. Keys and rate limits are not checked.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class SentryReplacement {

    private final List<JsonObject> events = new CopyOnWriteArrayList<>();

    static SentryReplacement register(BackendServer server) {
        SentryReplacement sentry = new SentryReplacement();
        server.context("/sentry/", sentry::handle);
        return sentry;
    }

    /** The events received, as the SDK sent them. */
    public List<JsonObject> events() {
        return events;
    }

    /** Each event's message and its exceptions' "type: value", in the order they came. */
    public List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (JsonObject event : events) {
            StringBuilder text = new StringBuilder();
            JsonObject message = event.getAsJsonObject("message");
            if (message != null) text.append((message.has("formatted") ? message.get("formatted") : message.get("message")).getAsString());
            if (event.has("exception")) {
                for (JsonElement exception : event.getAsJsonObject("exception").getAsJsonArray("values")) {
                    JsonObject value = exception.getAsJsonObject();
                    text.append(text.length() > 0 ? " | " : "").append(value.get("type").getAsString())
                            .append(value.has("value") ? ": " + value.get("value").getAsString() : "");
                }
            }
            messages.add(text.toString());
        }
        return messages;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // Only POSTs to a path ending in /envelope/ are taken; Sentry also accepts events at
            // the older /store/ endpoint, which answers 404 here.
            if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().endsWith("/envelope/")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            InputStream body = exchange.getRequestBody();
            // Only gzip is unpacked; Sentry also takes deflate and br bodies, which would be
            // parsed here as raw bytes.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) body = new GZIPInputStream(body);
            byte[] envelope = body.readAllBytes();
            int at = lineEnd(envelope, 0) + 1;
            for (int headerEnd = lineEnd(envelope, at); headerEnd > at; headerEnd = lineEnd(envelope, at)) {
                JsonObject header = JsonParser.parseString(new String(envelope, at, headerEnd - at, StandardCharsets.UTF_8)).getAsJsonObject();
                int start = headerEnd + 1;
                int end = header.has("length") ? start + header.get("length").getAsInt() : lineEnd(envelope, start);
                if (header.get("type").getAsString().equals("event")) {
                    events.add(JsonParser.parseString(new String(envelope, start, end - start, StandardCharsets.UTF_8)).getAsJsonObject());
                }
                at = end < envelope.length && envelope[end] == '\n' ? end + 1 : end;
            }
            // Answers an empty object, where Sentry answers with the id of the event it took.
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        }
    }

    private static int lineEnd(byte[] bytes, int from) {
        while (from < bytes.length && bytes[from] != '\n') from++;
        return from;
    }
}
