/*
 * Replacement for the app's backend (stub, not the real service): messaging. It keeps the
 * conversations, their members (with the last message each has read) and their messages, and answers
 * the messages tab's paths: the inbox (paged), a conversation, its messages (paged), sending, marking
 * read, leaving, and starting a conversation (a one-to-one conversation that exists is given back).
 * A new message goes out on each other member's updates channel of the PubNub network's replacement
 * (type "message"), with the member's counts. It also lists the friendships that PeopleRoutes keeps (the
 * new-conversation screen's friends), and shows members as PeopleRoutes does. Seed: a conversation of the
 * seeded user with Alex Rivers (the last message unread) and one with Alex and Morgan Lee (users of the
 * post editor's routes, added here when missing).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MessagingRoutes {

    /** Conversations in one page of the inbox, messages in one page of a conversation. */
    public static final int PAGE_SIZE = 10;
    public static final int MESSAGES_PAGE_SIZE = 20;

    private final BackendServer server;
    private final Store store;
    private final String baseUrl;
    public final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    private long nextId = 1;
    /** The seeded user's partners in the seeded conversations. */
    public final Store.User alex, morgan;

    public static class Conversation {
        public long id;
        /** member id → the id of the last message the member read (0: none). */
        public final Map<Long, Long> members = new LinkedHashMap<>();
        public final List<Message> messages = new ArrayList<>();

        Instant lastActivity() {
            return messages.isEmpty() ? Instant.EPOCH : messages.get(messages.size() - 1).sentAt;
        }
    }

    public static class Message {
        public long id;
        public long conversationId;
        public long authorId;
        public String content;
        public Instant sentAt;
    }

    MessagingRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        this.baseUrl = server.url();
        Store.User sam = store.seedUser();
        alex = member("alex@example.com", "Alex Rivers");
        morgan = member("morgan@example.com", "Morgan Lee");
        Instant now = Instant.now();
        Conversation withAlex = create(sam, List.of(alex.id));
        add(withAlex, sam.id, "Are you going to the show on Friday?", now.minus(2, ChronoUnit.HOURS));
        add(withAlex, alex.id, "Yes! Front row this time", now.minus(90, ChronoUnit.MINUTES));
        Conversation party = create(alex, List.of(sam.id, morgan.id));
        add(party, alex.id, "Who is bringing the banner?", now.minus(1, ChronoUnit.DAYS));
        add(party, morgan.id, "I will", now.minus(23, ChronoUnit.HOURS));
        markRead(party, sam.id, party.messages.get(1).id);

        server.route("GET", "/api/v1/conversations", this::inbox);
        server.route("POST", "/api/v1/conversations", this::start);
        server.route("GET", "/api/v1/conversations/{conversation_id}", request1 -> {
            JsonObject body = new JsonObject();
            Store.User user = request1.user();
            body.add("conversation", conversationJson(member(request1, user), user));
            return body;
        });
        server.route("GET", "/api/v1/conversations/{conversation_id}/messages", this::messages);
        server.route("POST", "/api/v1/conversations/{conversation_id}/messages", this::send);
        server.route("POST", "/api/v1/messages/{message_id}/mark_as_read", this::markAsRead);
        server.route("DELETE", "/api/v1/conversations/{conversation_id}/membership", this::leave);
        server.route("GET", "/api/v1/friendships", this::friendships);
    }

    // State

    private Store.User member(String email, String name) {
        Store.User user = store.userByEmail(email);
        return user != null ? user : store.addUser(email, name);
    }

    /** A new conversation of the creator with the recipients. */
    public synchronized Conversation create(Store.User creator, List<Long> recipientIds) {
        Conversation conversation = new Conversation();
        conversation.id = nextId++;
        conversation.members.put(creator.id, 0L);
        for (long id : recipientIds) {
            conversation.members.put(id, 0L);
        }
        conversations.put(conversation.id, conversation);
        return conversation;
    }

    private synchronized Message add(Conversation conversation, long authorId, String content, Instant sentAt) {
        Message message = new Message();
        message.id = nextId++;
        message.conversationId = conversation.id;
        message.authorId = authorId;
        message.content = content;
        message.sentAt = sentAt;
        conversation.messages.add(message);
        conversation.members.put(authorId, message.id);
        for (long member : conversation.members.keySet()) {
            store.user(member).unreadMessagesCount = unreadCount(member);
        }
        return message;
    }

    /**
     * A message from a member (as the app sends it, or another member's): stored, then published on
     * each other member's updates channel with that member's counts.
     */
    public Message post(Conversation conversation, Store.User author, String content) {
        Message message = add(conversation, author.id, content, Instant.now());
        for (long member : new ArrayList<>(conversation.members.keySet())) {
            if (member != author.id) {
                JsonObject update = new JsonObject();
                update.addProperty("type", "message");
                update.add("object", messageJson(message, store.user(member)));
                server.pubnub.publish(server.platform.updatesChannel(store.user(member)), update);
                server.platform.publishCounts(store.user(member));
            }
        }
        return message;
    }

    /** The member with this name sends the text in the latest conversation they share with the seeded user. */
    public Message postFrom(String name, String content) {
        Store.User user = store.seedUser();
        for (Conversation conversation : inboxOf(user)) {
            for (long member : conversation.members.keySet()) {
                if (member != user.id && store.user(member).displayName.equals(name)) {
                    return post(conversation, store.user(member), content);
                }
            }
        }
        throw new IllegalArgumentException("no conversation with " + name);
    }

    private synchronized void markRead(Conversation conversation, long userId, long messageId) {
        if (conversation.members.getOrDefault(userId, 0L) < messageId) {
            conversation.members.put(userId, messageId);
        }
        store.user(userId).unreadMessagesCount = unreadCount(userId);
    }

    /** The messages of others, in the user's conversations, after the last one the user read. */
    public synchronized int unreadCount(long userId) {
        int count = 0;
        for (Conversation conversation : conversations.values()) {
            Long lastRead = conversation.members.get(userId);
            if (lastRead != null) {
                count += (int) conversation.messages.stream()
                        .filter(m -> m.authorId != userId && m.id > lastRead).count();
            }
        }
        return count;
    }

    /** The user's conversations, the latest activity first. */
    public synchronized List<Conversation> inboxOf(Store.User user) {
        return conversations.values().stream()
                .filter(c -> c.members.containsKey(user.id))
                .sorted(Comparator.comparing(Conversation::lastActivity).reversed())
                .collect(Collectors.toList());
    }

    // Endpoints

    private Object inbox(BackendServer.Request request) {
        Store.User user = request.user();
        List<Conversation> all = inboxOf(user);
        int page = page(request);
        JsonArray items = new JsonArray();
        synchronized (this) {
            for (Conversation conversation : slice(all, page, PAGE_SIZE)) {
                items.add(conversationJson(conversation, user));
            }
        }
        JsonObject body = new JsonObject();
        body.add("conversations", items);
        body.add("meta", meta(all.size() > page * PAGE_SIZE ? "api/v1/conversations?page=" + (page + 1) : null));
        return body;
    }

    /** Starts a conversation with recipient_ids; with one recipient, an existing one-to-one conversation is given back. */
    private Object start(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject given = request.body(JsonObject.class);
        List<Long> recipients = new ArrayList<>();
        if (given != null && given.has("recipient_ids")) {
            for (JsonElement id : given.getAsJsonArray("recipient_ids")) {
                if (store.user(id.getAsLong()) == null || id.getAsLong() == user.id) {
                    throw new BackendServer.HttpError(422, "recipient_ids", "invalid");
                }
                recipients.add(id.getAsLong());
            }
        }
        if (recipients.isEmpty()) {
            throw new BackendServer.HttpError(422, "recipient_ids", "can't be blank");
        }
        Conversation conversation;
        synchronized (this) {
            conversation = recipients.size() != 1 ? null : conversations.values().stream()
                    .filter(c -> c.members.size() == 2 && c.members.containsKey(user.id)
                            && c.members.containsKey(recipients.get(0)))
                    .findFirst().orElse(null);
            if (conversation == null) {
                conversation = create(user, recipients);
            }
        }
        JsonObject body = new JsonObject();
        body.add("conversation", conversationJson(conversation, user));
        return body;
    }

    /** One page of the conversation's messages, the newest first. */
    private Object messages(BackendServer.Request request) {
        Store.User user = request.user();
        Conversation conversation = member(request, user);
        int page = page(request);
        JsonArray items = new JsonArray();
        List<Message> newestFirst;
        synchronized (this) {
            newestFirst = new ArrayList<>(conversation.messages);
        }
        newestFirst.sort(Comparator.comparingLong((Message m) -> m.id).reversed());
        for (Message message : slice(newestFirst, page, MESSAGES_PAGE_SIZE)) {
            items.add(messageJson(message, user));
        }
        JsonObject body = new JsonObject();
        body.add("messages", items);
        body.add("meta", meta(newestFirst.size() > page * MESSAGES_PAGE_SIZE
                ? "api/v1/conversations/" + conversation.id + "/messages?page=" + (page + 1) : null));
        return body;
    }

    private Object send(BackendServer.Request request) {
        Store.User user = request.user();
        Conversation conversation = member(request, user);
        JsonObject given = request.body(JsonObject.class);
        String content = given == null || !given.has("content") || given.get("content").isJsonNull()
                ? "" : given.get("content").getAsString();
        if (content.trim().isEmpty()) {
            throw new BackendServer.HttpError(422, "content", "can't be blank");
        }
        JsonObject body = new JsonObject();
        body.add("message", messageJson(post(conversation, user, content), user));
        return body;
    }

    private Object markAsRead(BackendServer.Request request) {
        Store.User user = request.user();
        long id = number(request.path.get("message_id"));
        Conversation found = null;
        synchronized (this) {
            for (Conversation conversation : conversations.values()) {
                if (conversation.members.containsKey(user.id)
                        && conversation.messages.stream().anyMatch(m -> m.id == id)) {
                    found = conversation;
                }
            }
        }
        if (found == null) {
            throw new BackendServer.HttpError(404, "message", "not found");
        }
        markRead(found, user.id, id);
        server.platform.publishCounts(user);
        return null;
    }

    private Object leave(BackendServer.Request request) {
        Store.User user = request.user();
        Conversation conversation = member(request, user);
        synchronized (this) {
            conversation.members.remove(user.id);
            if (conversation.members.isEmpty()) {
                conversations.remove(conversation.id);
            }
        }
        user.unreadMessagesCount = unreadCount(user.id);
        return null;
    }

    /** The caller's friends (?query= filters by name), page by page. */
    private Object friendships(BackendServer.Request request) {
        Store.User user = request.user();
        String query = request.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        int perPage = request.query.containsKey("per_page") && !request.query.get("per_page").isEmpty()
                ? Integer.parseInt(request.query.get("per_page")) : 20;
        List<Store.User> matching = server.people.friends.getOrDefault(user.id, Set.of()).stream().map(store::user)
                .filter(friend -> friend.displayName.toLowerCase(Locale.ROOT).contains(query))
                .sorted(Comparator.comparing(friend -> friend.displayName))
                .collect(Collectors.toList());
        int page = page(request);
        JsonArray items = new JsonArray();
        for (Store.User friend : slice(matching, page, perPage)) {
            JsonObject friendship = new JsonObject();
            friendship.add("friend", userJson(friend, user));
            items.add(friendship);
        }
        JsonObject body = new JsonObject();
        body.add("friendships", items);
        body.add("meta", meta(matching.size() > page * perPage
                ? "api/v1/friendships?page=" + (page + 1) + "&per_page=" + perPage + "&query=" + query : null));
        return body;
    }

    // JSON

    private JsonObject conversationJson(Conversation conversation, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(conversation.id));
        JsonArray memberships = new JsonArray();
        synchronized (this) {
            conversation.members.forEach((id, lastRead) -> {
                JsonObject membership = new JsonObject();
                membership.addProperty("last_read_message_id", lastRead == 0 ? "" : String.valueOf(lastRead));
                membership.add("user", userJson(store.user(id), viewer));
                memberships.add(membership);
            });
            json.add("memberships", memberships);
            if (!conversation.messages.isEmpty()) {
                json.add("last_message", messageJson(conversation.messages.get(conversation.messages.size() - 1), viewer));
            }
        }
        return json;
    }

    private JsonObject messageJson(Message message, Store.User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", String.valueOf(message.id));
        json.addProperty("conversation_id", String.valueOf(message.conversationId));
        json.addProperty("content", message.content);
        json.addProperty("sent_at", message.sentAt.toString());
        json.add("author", userJson(store.user(message.authorId), viewer));
        return json;
    }

    private JsonObject userJson(Store.User user, Store.User viewer) {
        return server.people.userJson(user, viewer);
    }

    private JsonObject meta(String nextPath) {
        JsonObject meta = new JsonObject();
        if (nextPath != null) {
            meta.addProperty("next", baseUrl + nextPath);
        }
        return meta;
    }

    // Helpers

    /** The conversation of the path, which the user must be a member of (404 otherwise). */
    private Conversation member(BackendServer.Request request, Store.User user) {
        Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(number(request.path.get("conversation_id")));
        }
        if (conversation == null || !conversation.members.containsKey(user.id)) {
            throw new BackendServer.HttpError(404, "conversation", "not found");
        }
        return conversation;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new BackendServer.HttpError(404, "id", "not found");
        }
    }

    private static int page(BackendServer.Request request) {
        String page = request.query.getOrDefault("page", "1");
        return Math.max(1, page.isEmpty() ? 1 : Integer.parseInt(page));
    }

    private static <T> List<T> slice(List<T> items, int page, int size) {
        int from = Math.min((page - 1) * size, items.size());
        return items.subList(from, Math.min(from + size, items.size()));
    }
}
