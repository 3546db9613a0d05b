/*
 * Replacement for the app's backend (stub, not the real service): the events. It keeps the events
 * (upcoming and past, with their buttons) and every user's RSVP to them, and serves the events
 * list of one time direction, one event, the RSVP counts of some events, the account's own RSVPs,
 * the account's answer to an event and the users going to an event. An event's image is a plain
 * one-colour PNG it draws itself, under /media/events/{id}.png.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class EventsRoutes {

    private final Store store;
    private final String baseUrl;
    public final Map<String, Event> events = new LinkedHashMap<>();
    private long nextRsvpId = 1;

    /** An event (EventDto) and the RSVPs given to it, by user id. */
    public static class Event {
        public String id;
        public String title;
        public String venue;
        public String location;
        public Instant at;
        public boolean hasTime = true;
        public String description;
        public String ticketUrl;
        public String eventType = "gig";
        /** The colour of the event's image; null for an event without an image. */
        public Color imageColor;
        public boolean rsvpable = true;
        public final List<Button> buttons = new ArrayList<>();
        public final Map<Long, Rsvp> rsvps = new ConcurrentHashMap<>();
    }

    public static class Button {
        public int id;
        public String title;
        public String url;
        public boolean secret;
    }

    public static class Rsvp {
        public long id;
        public long userId;
        public String value;
    }

    EventsRoutes(BackendServer server, Store store) {
        this.store = store;
        this.baseUrl = server.url();
        seed(server.url());
        server.route("GET", "/api/v2/events", this::list);
        server.route("GET", "/api/v2/events/{event_id}", request -> {
            JsonObject body = new JsonObject();
            body.add("event", eventJson(event(request.path.get("event_id"))));
            return body;
        });
        server.route("GET", "/api/v2/event_rsvps", this::eventRsvps);
        server.route("GET", "/api/v2/account/event_rsvps", this::userRsvps);
        server.route("PUT", "/api/v2/events/{event_id}/rsvp", this::rsvp);
        server.route("GET", "/api/v2/events/{key}/going_users", this::goingUsers);
        server.context("/media/events/", this::image);
    }

    private void seed(String baseUrl) {
        Instant now = Instant.now();
        Event tour = addEvent("Odins live: Winter Tour", "Roundhouse", "Chalk Farm Road, London", now.plus(14, ChronoUnit.DAYS));
        tour.description = "The first night of the winter tour.";
        tour.ticketUrl = baseUrl + "tickets/" + tour.id;
        addButton(tour, "Tickets", tour.ticketUrl);
        tour.imageColor = new Color(0x1E2A38);
        Store.User team = store.users().get(0);
        Rsvp going = new Rsvp();
        going.id = nextRsvpId++;
        going.userId = team.id;
        going.value = "going";
        tour.rsvps.put(team.id, going);
        Event signing = addEvent("Album signing", "Rough Trade", "Brick Lane, London", now.plus(30, ChronoUnit.DAYS));
        signing.description = "Bring your copy of the new album.";
        Event summer = addEvent("Summer festival set", "Castle Field", "Manchester", now.minus(60, ChronoUnit.DAYS));
        summer.description = "Our set on the main stage.";
        summer.rsvpable = false;
    }

    public synchronized Event addEvent(String title, String venue, String location, Instant at) {
        Event event = new Event();
        event.id = String.valueOf(events.size() + 1);
        event.title = title;
        event.venue = venue;
        event.location = location;
        event.at = at;
        events.put(event.id, event);
        return event;
    }

    public synchronized Button addButton(Event event, String title, String url) {
        Button button = new Button();
        button.id = event.buttons.size() + 1;
        button.title = title;
        button.url = url;
        event.buttons.add(button);
        return button;
    }

    private Event event(String id) {
        Event event = events.get(id);
        if (event == null) {
            throw new BackendServer.HttpError(404, "event", "not found");
        }
        return event;
    }

    /** ?time_direction=future: the upcoming events, soonest first; past: the past ones, latest first. */
    private Object list(BackendServer.Request request) {
        String direction = request.query.getOrDefault("time_direction", "future");
        boolean future = direction.equals("future");
        if (!future && !direction.equals("past")) {
            throw new BackendServer.HttpError(422, "time_direction", "unknown");
        }
        Instant now = Instant.now();
        Comparator<Event> order = Comparator.comparing((Event event) -> event.at);
        List<Event> matching = new ArrayList<>(events.values()).stream()
                .filter(event -> event.at.isAfter(now) == future)
                .sorted(future ? order : order.reversed())
                .collect(Collectors.toList());
        JsonArray list = new JsonArray();
        matching.forEach(event -> list.add(eventJson(event)));
        JsonObject body = new JsonObject();
        body.add("events", list);
        return body;
    }

    private JsonObject eventJson(Event event) {
        JsonObject json = new JsonObject();
        json.addProperty("id", event.id);
        json.addProperty("title", event.title);
        json.addProperty("venue", event.venue);
        json.addProperty("location", event.location);
        json.addProperty("at", event.at.toString());
        json.addProperty("has_time", event.hasTime);
        json.addProperty("description", event.description);
        json.addProperty("ticket_url", event.ticketUrl);
        json.addProperty("event_type", event.eventType);
        json.addProperty("rsvpable", event.rsvpable);
        JsonArray images = new JsonArray();
        if (event.imageColor != null) {
            JsonObject version = new JsonObject();
            version.addProperty("base_url", baseUrl + "media/events/" + event.id + ".png");
            version.addProperty("extension", "png");
            version.addProperty("mime_type", "image/png");
            version.addProperty("width", 1024);
            version.addProperty("height", 576);
            JsonObject versions = new JsonObject();
            versions.add("height_1024", version);
            JsonObject image = new JsonObject();
            image.addProperty("id", Long.parseLong(event.id));
            image.add("versions", versions);
            images.add(image);
        }
        json.add("images", images);
        json.add("buttons", BackendServer.GSON.toJsonTree(event.buttons));
        return json;
    }

    /** GET /media/events/{id}.png: the event's image, 404 for an event without one. */
    private void image(HttpExchange exchange) throws IOException {
        try (exchange) {
            String id = exchange.getRequestURI().getPath().substring("/media/events/".length()).replace(".png", "");
            Event event = events.get(id);
            if (event == null || event.imageColor == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            BufferedImage image = new BufferedImage(256, 144, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(event.imageColor);
            graphics.fillRect(0, 0, 256, 144);
            graphics.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bytes);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        }
    }

    private List<String> ids(BackendServer.Request request) {
        String ids = request.query.get("event_ids[]");
        return ids == null || ids.isEmpty() ? List.of() : Arrays.asList(ids.split(","));
    }

    private List<Store.User> going(Event event) {
        return event.rsvps.values().stream()
                .filter(rsvp -> rsvp.value.equals("going"))
                .map(rsvp -> store.user(rsvp.userId))
                .collect(Collectors.toList());
    }

    /** The going counts of the events; the friends going are the other going users the viewer is friends with (none here: no friendships are kept). */
    private Object eventRsvps(BackendServer.Request request) {
        JsonArray list = new JsonArray();
        for (String id : ids(request)) {
            Event event = events.get(id);
            if (event == null) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("event_id", id);
            json.addProperty("going_users_count", going(event).size());
            json.addProperty("going_friends_count", 0);
            json.add("going_friends", new JsonArray());
            list.add(json);
        }
        JsonObject body = new JsonObject();
        body.add("event_rsvps", list);
        return body;
    }

    private Object userRsvps(BackendServer.Request request) {
        Store.User user = request.user();
        JsonArray list = new JsonArray();
        for (String id : ids(request)) {
            Event event = events.get(id);
            Rsvp rsvp = event == null ? null : event.rsvps.get(user.id);
            if (rsvp != null) {
                JsonObject json = new JsonObject();
                json.addProperty("id", rsvp.id);
                json.addProperty("user_id", user.id);
                json.addProperty("event_id", id);
                json.addProperty("value", rsvp.value);
                list.add(json);
            }
        }
        JsonObject body = new JsonObject();
        body.add("event_rsvps", list);
        return body;
    }

    /** {"value": "going" | "not_going" | "interested"}: the account's answer, replacing any earlier one. */
    private Object rsvp(BackendServer.Request request) {
        Store.User user = request.user();
        Event event = event(request.path.get("event_id"));
        JsonObject requestBody = request.body(JsonObject.class);
        String value = requestBody == null || !requestBody.has("value") ? null : requestBody.get("value").getAsString();
        if (value == null || !List.of("going", "not_going", "interested").contains(value)) {
            throw new BackendServer.HttpError(422, "value", "invalid");
        }
        if (!event.rsvpable || event.at.isBefore(Instant.now())) {
            throw new BackendServer.HttpError(422, "event", "not rsvpable");
        }
        Rsvp rsvp = new Rsvp();
        synchronized (this) {
            rsvp.id = nextRsvpId++;
        }
        rsvp.userId = user.id;
        rsvp.value = value;
        event.rsvps.put(user.id, rsvp);
        JsonObject body = new JsonObject();
        body.add("event_rsvp", BackendServer.GSON.toJsonTree(rsvp));
        return body;
    }

    private Object goingUsers(BackendServer.Request request) {
        List<Store.User> users = going(event(request.path.get("key")));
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
}
