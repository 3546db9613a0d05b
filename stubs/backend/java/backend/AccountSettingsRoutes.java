/*
 * Replacement for the app's backend (stub, not the real service): the account and settings
 * endpoints on the in-memory Store. Log-out ends the caller's sessions and forgets the device's
 * push registration; deleting the account forgets the user. The push notification blocks and the
 * marketing (digest email) preferences are kept per user. A new email is refused when malformed
 * or taken, and needs confirming when the configuration asks for confirmed emails; a display name
 * is 3 to 26 characters and not another user's. Confirmation mails are counted per user.
 */
package backend;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class AccountSettingsRoutes {

    private final BackendServer server;
    private final Store store;
    /** The profile's custom fields every account may fill (seeded: a city, required, and a website). */
    private final List<CustomField> customFields = new ArrayList<>();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private final Map<Long, JsonObject> notificationBlocks = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Boolean>> marketingPreferences = new ConcurrentHashMap<>();
    private final Map<Long, Integer> confirmationMails = new ConcurrentHashMap<>();
    /** The ids of the deleted accounts, each with whether its content was deleted too. */
    public final Map<Long, Boolean> deletedAccounts = new ConcurrentHashMap<>();

    AccountSettingsRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        customFields.add(new CustomField(1, "City", "short", true));
        customFields.add(new CustomField(2, "Website", "url", false));
        server.route("DELETE", "/api/v1/session", this::logOut);
        server.route("DELETE", "/api/v2/account", this::deleteAccount);
        server.route("GET", "/api/v1/notification_blocks", request -> blocks(request.user()));
        server.route("POST", "/api/v1/notification_blocks", request -> {
            JsonObject body = request.body(JsonObject.class);
            if (body == null || !body.has("notification_blocks")) {
                throw new BackendServer.HttpError(422, "notification_blocks", "can't be blank");
            }
            notificationBlocks.put(request.user().id, body.getAsJsonObject("notification_blocks"));
            return null;
        });
        server.route("GET", "/api/v2/account/marketing_preferences", request -> marketing(request.user()));
        server.route("PATCH", "/api/v2/account/marketing_preferences", request -> {
            JsonObject body = request.body(JsonObject.class);
            Map<String, Boolean> preferences = marketingPreferences(request.user());
            for (String key : body.keySet()) {
                if (preferences.containsKey(key)) preferences.put(key, body.get(key).getAsBoolean());
            }
            return marketing(request.user());
        });
        server.route("POST", "/api/v2/account/email", this::changeEmail);
        server.route("POST", "/api/v2/account/display_name", this::changeDisplayName);
        server.route("POST", "/api/v1/account/confirmations/resend", request -> {
            Store.User user = request.user();
            if (user.emailConfirmed) {
                throw new BackendServer.HttpError(422, "email", "already_confirmed");
            }
            confirmationMails.merge(user.id, 1, Integer::sum);
            System.out.println("Backend mail to " + user.email + ": confirm your email");
            return null;
        });
        server.routeFirst("GET", "/api/v2/custom_user_fields", request -> {
            request.user();
            java.util.Map<String, Object> body = new java.util.LinkedHashMap<>();
            body.put("custom_user_fields", customFields);
            return body;
        });
        mailingLists.add(new MailingList(1, "Community news"));
        mailingLists.add(new MailingList(2, "Offers and events"));
        server.route("PATCH", "/api/v2/account/custom_user_values", this::updateCustomValues);
        server.route("GET", "/api/v2/mailing_lists", request -> {
            request.user();
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("mailing_lists", mailingLists);
            return body;
        });
        server.route("POST", "/api/v2/mailing_lists/{list_id}/registration", request -> {
            Store.User user = request.user();
            int listId = Integer.parseInt(request.path.get("list_id"));
            if (mailingLists.stream().noneMatch(list -> list.id == listId)) {
                throw new BackendServer.HttpError(404, "mailing_list", "not_found");
            }
            mailingListRegistrations.computeIfAbsent(user.id, id -> new java.util.TreeSet<>()).add(listId);
            return null;
        });
        server.route("POST", "/api/v2/account/complete_onboarding", request -> {
            request.user().onboardingCompleted = true;
            return null;
        });
    }

    /** The mailing lists a member may register with (seeded: two). */
    private final List<MailingList> mailingLists = new ArrayList<>();
    /** The ids of the mailing lists each user registered with. */
    public final Map<Long, java.util.Set<Integer>> mailingListRegistrations = new ConcurrentHashMap<>();

    /**
     * The account's custom field values ({"values": {"field id": value or null}}): a null or blank
     * value clears the field, a required field cannot be cleared, an unknown field is refused.
     */
    private Object updateCustomValues(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject body = request.body(JsonObject.class);
        if (body == null || !body.has("values") || !body.get("values").isJsonObject()) {
            throw new BackendServer.HttpError(422, "values", "missing");
        }
        Map<Integer, CustomValue> values = new LinkedHashMap<>();
        for (Object value : user.customUserValues) {
            if (value instanceof CustomValue) values.put(((CustomValue) value).fieldId, (CustomValue) value);
        }
        for (Map.Entry<String, com.google.gson.JsonElement> entry : body.getAsJsonObject("values").entrySet()) {
            int fieldId = Integer.parseInt(entry.getKey());
            CustomField field = customFields.stream().filter(f -> f.id == fieldId).findFirst()
                    .orElseThrow(() -> new BackendServer.HttpError(422, entry.getKey(), "unknown_field"));
            String value = entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString().trim();
            if (value.isEmpty()) {
                if (field.mandatory) throw new BackendServer.HttpError(422, entry.getKey(), "can't be blank");
                values.remove(fieldId);
            } else {
                values.put(fieldId, new CustomValue(fieldId, value, null));
            }
        }
        user.customUserValues = new ArrayList<>(values.values());
        return new JsonObject();
    }

    /** The user with this email, or null. */
    public Store.User user(String email) {
        return store.userByEmail(email);
    }

    /** The user's value of a custom field, or null. */
    public String customValue(Store.User user, int fieldId) {
        for (Object value : user.customUserValues) {
            if (value instanceof CustomValue && ((CustomValue) value).fieldId == fieldId) return ((CustomValue) value).value;
        }
        return null;
    }

    /** How many confirmation mails went to the user. */
    public int confirmationMails(Store.User user) {
        return confirmationMails.getOrDefault(user.id, 0);
    }

    /** The user's push notification blocks (all false until the user sets them). */
    public JsonObject blocks(Store.User user) {
        JsonObject body = new JsonObject();
        body.add("notification_blocks", notificationBlocks.getOrDefault(user.id, new JsonObject()));
        return body;
    }

    /** The user's marketing preferences: the digest email starts on, the global opt-in off. */
    public Map<String, Boolean> marketingPreferences(Store.User user) {
        return marketingPreferences.computeIfAbsent(user.id, id -> {
            Map<String, Boolean> preferences = new LinkedHashMap<>();
            preferences.put("global_opt_in", false);
            preferences.put("digest_email", true);
            preferences.put("global_opt_in_can_ask", true);
            preferences.put("global_opt_in_can_ask_modal", false);
            return preferences;
        });
    }

    private Object marketing(Store.User user) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("marketing_preferences", marketingPreferences(user));
        return body;
    }

    private Object changeEmail(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject body = request.body(JsonObject.class);
        String email = body != null && body.has("email") ? body.get("email").getAsString().trim() : "";
        if (!EMAIL.matcher(email).matches()) {
            throw new BackendServer.HttpError(422, "email", "is invalid");
        }
        Store.User owner = store.userByEmail(email);
        if (owner != null && owner != user) {
            throw new BackendServer.HttpError(422, "email", "not_available");
        }
        boolean requiresConfirmation = store.config.emailConfirmationEnabled;
        user.email = email;
        user.emailConfirmed = !requiresConfirmation;
        JsonObject confirmation = new JsonObject();
        confirmation.addProperty("requires_confirmation", requiresConfirmation);
        JsonObject reply = new JsonObject();
        reply.add("email", confirmation);
        return reply;
    }

    private Object changeDisplayName(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject body = request.body(JsonObject.class);
        user.displayName = displayName(store, user, body != null && body.has("display_name") ? body.get("display_name").getAsString() : "");
        return new JsonObject();
    }

    /** The name trimmed, once it is 3 to 26 characters and not another user's; else 422 on display_name. */
    static String displayName(Store store, Store.User user, String given) {
        String name = given.trim();
        if (name.length() < 3 || name.length() > 26) {
            throw new BackendServer.HttpError(422, "display_name", "invalid");
        }
        for (Store.User other : store.users()) {
            if (other != user && name.equalsIgnoreCase(other.displayName)) {
                throw new BackendServer.HttpError(422, "display_name", "not_available");
            }
        }
        return name;
    }

    /** The account and everything of it goes; its sessions end. */
    private Object deleteAccount(BackendServer.Request request) {
        Store.User user = request.user();
        JsonObject body = request.body(JsonObject.class);
        if (body == null || !body.has("delete_content") || !body.get("delete_content").isJsonPrimitive()
                || !body.getAsJsonPrimitive("delete_content").isBoolean()) {
            throw new BackendServer.HttpError(422, "delete_content", "missing");
        }
        deletedAccounts.put(user.id, body.get("delete_content").getAsBoolean());
        store.endSessionsOf(user);
        store.removeUser(user);
        server.platform.forgetDevices(user);
        notificationBlocks.remove(user.id);
        marketingPreferences.remove(user.id);
        return new JsonObject();
    }

    private Object logOut(BackendServer.Request request) {
        // A session that has already ended has nothing left to end: logging out of it succeeds.
        if (request.user == null) return null;
        Store.User user = request.user();
        String registrationId = request.query.get("registration_id");
        if (registrationId != null) {
            server.platform.forgetDeviceToken(user, registrationId);
        }
        store.endSessionsOf(user);
        return null;
    }

    static class CustomValue {
        final int fieldId;
        final String value;
        final String urlType;

        CustomValue(int fieldId, String value, String urlType) {
            this.fieldId = fieldId;
            this.value = value;
            this.urlType = urlType;
        }
    }

    static class MailingList {
        final int id;
        final String name;
        final boolean optOut = false;

        MailingList(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class CustomField {
        final int id;
        final String title;
        final String shortTitle;
        final String valueType;
        final boolean mandatory;
        final boolean showOnOnboarding = true;
        final boolean searchable = true;
        final List<Object> choices = new ArrayList<>();

        CustomField(int id, String title, String valueType, boolean mandatory) {
            this.id = id;
            this.title = title;
            this.shortTitle = title;
            this.valueType = valueType;
            this.mandatory = mandatory;
        }
    }
}
