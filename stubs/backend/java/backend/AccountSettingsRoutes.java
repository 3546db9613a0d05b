/*
 * Replacement for the app's backend (stub, not the real service): the account and settings
 * endpoints on the in-memory Store. Log-out ends the caller's sessions and forgets the device's
 * push registration.
 */
package backend;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsRoutes {

    private final BackendServer server;
    private final Store store;
    /** The profile's custom fields every account may fill (seeded: a city, required, and a website). */
    private final List<CustomField> customFields = new ArrayList<>();

    AccountSettingsRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        customFields.add(new CustomField(1, "City", "short", true));
        customFields.add(new CustomField(2, "Website", "url", false));
        server.route("DELETE", "/api/v1/session", this::logOut);
        server.route("GET", "/api/v2/custom_user_fields", request -> {
            request.user();
            java.util.Map<String, Object> body = new java.util.LinkedHashMap<>();
            body.put("custom_user_fields", customFields);
            return body;
        });
    }

    private Object logOut(BackendServer.Request request) {
        Store.User user = request.user();
        String registrationId = request.query.get("registration_id");
        if (registrationId != null) {
            server.platform.forgetDeviceToken(user, registrationId);
        }
        store.endSessionsOf(user);
        return null;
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
