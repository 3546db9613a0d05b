/*
 * Replacement for the app's backend (stub, not the real service): the paywall's purchase
 * endpoints. POST /api/v1/purchases/android checks an Android purchase against the paywall (the
 * app's package, exactly one of subscription_id and product_id, a subscription one of the paywall's
 * plans sells or an in-app product the backend sells, a token no other user holds) and records the
 * subscription or the owned product for the user, which the startup call then reports;
 * GET /api/v1/purser/owned_products lists the user's products. It also answers the connectivity
 * check's ping (GET /generate_204). No store is asked: the purchase's token is taken as the store
 * gave it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingRoutes {

    static final String APP_PACKAGE = "uk.co.valroro.odins";

    private final Store store;
    /** Each verified purchase token and the user who holds it. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    BillingRoutes(BackendServer server, Store store) {
        this.store = store;
        server.route("GET", "/generate_204", request -> null);
        server.route("POST", "/api/v1/purchases/android", request -> verify(request.user(), request.body(JsonObject.class)));
        server.route("GET", "/api/v1/purser/owned_products", request -> ownedProducts(request.user()));
    }

    private Object verify(Store.User user, JsonObject body) {
        String subscription = text(body, "subscription_id");
        String product = text(body, "product_id");
        String token = text(body, "token");
        if (subscription != null && product != null) throw new BackendServer.HttpError(400, "purchase_id", "exclusive");
        if (subscription == null && product == null) throw new BackendServer.HttpError(400, "purchase_id", "required");
        if (token == null || !APP_PACKAGE.equals(text(body, "package_name"))) {
            throw new BackendServer.HttpError(400, "google", "purchase not found");
        }
        if (product != null && store.inAppProducts.contains(product)) return ownProduct(user, product, token);
        Store.Plan plan = planSelling(subscription != null ? subscription : product);
        if (plan == null) throw new BackendServer.HttpError(400, "subscription", "invalid");
        holdToken(user, token);
        synchronized (user) {
            boolean owned = user.ownedSubscriptions.stream().anyMatch(o -> o instanceof JsonObject
                    && plan.name.equals(((JsonObject) o).get("subscription_name").getAsString()));
            if (!owned) {
                JsonObject subscriptionOwned = new JsonObject();
                subscriptionOwned.addProperty("subscription_name", plan.name);
                subscriptionOwned.addProperty("started_at", Instant.now().toString());
                subscriptionOwned.addProperty("expires_at", Instant.now().plus(30, ChronoUnit.DAYS).toString());
                user.ownedSubscriptions.add(subscriptionOwned);
            }
            user.subscriptionStatus = "active";
        }
        return new JsonObject();
    }

    private void holdToken(Store.User user, String token) {
        Long holder = tokens.putIfAbsent(token, user.id);
        if (holder != null && holder.longValue() != user.id) throw new BackendServer.HttpError(400, "google", "purchase held by another account");
    }

    /** Records an in-app product bought once: the user owns it from then on (owned products, startup). */
    private Object ownProduct(Store.User user, String product, String token) {
        holdToken(user, token);
        synchronized (user) {
            boolean owned = user.ownedProducts.stream().anyMatch(o -> o instanceof JsonObject
                    && product.equals(((JsonObject) o).get("name").getAsString()));
            if (!owned) {
                JsonObject productOwned = new JsonObject();
                productOwned.addProperty("name", product);
                productOwned.addProperty("product_name", product);
                user.ownedProducts.add(productOwned);
            }
        }
        return new JsonObject();
    }

    private Object ownedProducts(Store.User user) {
        JsonArray products = new JsonArray();
        for (Object owned : user.ownedProducts) products.add(BackendServer.GSON.toJsonTree(owned));
        JsonObject body = new JsonObject();
        body.add("products", products);
        return body;
    }

    /** The paywall's plan that sells this Android subscription for the app, or null. */
    private Store.Plan planSelling(String subscriptionId) {
        for (Store.Plan plan : store.paywall.plans) {
            for (Store.AndroidSubscription android : plan.androidSubscriptions) {
                if (APP_PACKAGE.equals(android.packageName) && subscriptionId.equals(android.subscriptionId)) return plan;
            }
        }
        return null;
    }

    private static String text(JsonObject body, String name) {
        return body != null && body.has(name) && !body.get(name).isJsonNull() && !body.get(name).getAsString().isEmpty()
                ? body.get(name).getAsString() : null;
    }
}
