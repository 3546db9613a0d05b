/*
 * Stand-in for the device's Play Store billing service (not Google Play): Robolectric, the Android
 * host here, has no Play Store, so the real Play Billing library (BillingClient 4.0.0) finds no
 * service to bind to. install() registers this service under the Play Store's bind action and
 * package, and the library talks to it in-process through its own service interface. It answers as
 * a store where nothing is paid: billing (subs and inapp) is supported, each requested SKU is listed
 * with a plain price, no purchase is owned, and a purchase attempt is cancelled, never paid.
 * Only a test's own call, payNextPurchase, makes the next attempt paid: the store's purchase screen
 * then answers (answerPurchaseScreen) with a purchase that this device owns from then on; ownSubscription
 * (a test's call too) gives the device a subscription bought earlier, as a restore finds it.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Activity;
import android.app.PendingIntent;
import android.os.Binder;
import android.os.Bundle;
import com.google.android.gms.internal.play_billing.zzd;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import org.json.JSONException;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Keeps one in-memory store per Application in a weak map, so each test's app begins owning
 * nothing, and every billing call made on the library's binder is routed to that app's store.
 * Owned purchases sit in an insertion-ordered map keyed by purchase token, which the buying,
 * listing and acknowledging calls share under the instance's lock. Unlike the real Play Store
 * service, it ignores the API version, the calling package and any continuation token, so results
 * are never paged, and every purchase comes back with an empty signature string.
 */
public final class PlayStoreBillingStandIn extends Binder implements zzd {

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    /** The store of each device (application): a new test's app starts with nothing owned. */
    private static final Map<Application, PlayStoreBillingStandIn> devices = new WeakHashMap<>();

    private final Application app;
    /** Set only by a test's call: the next purchase attempt is paid. */
    private boolean payNext;
    /** The purchase the store's purchase screen answers with, once an attempt was paid. */
    private JSONObject answer;
    /** The purchases this device owns, by token (only ever made by a paid attempt). */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();

    private PlayStoreBillingStandIn(Application app) {
        this.app = app;
        attachInterface(this, DESCRIPTOR);
    }

    private static synchronized PlayStoreBillingStandIn of(Application app) {
        return devices.computeIfAbsent(app, PlayStoreBillingStandIn::new);
    }

    /** For a test's own call only: the next purchase attempt on this device is paid. */
    public static void payNextPurchase(Application app) {
        PlayStoreBillingStandIn store = of(app);
        synchronized (store) {
            store.payNext = true;
        }
    }

    /** For a test's own call only: this device holds a subscription bought earlier, not yet acknowledged. */
    public static void ownSubscription(Application app, String sku) {
        PlayStoreBillingStandIn store = of(app);
        synchronized (store) {
            store.newPurchase(app.getPackageName(), sku, "subs");
        }
    }

    /**
     * The store's purchase screen, which the billing library's ProxyBillingActivity opened, answers
     * it with the paid purchase (as its activity result).
     */
    public static void answerPurchaseScreen(Activity proxyBillingActivity) {
        PlayStoreBillingStandIn store = of(proxyBillingActivity.getApplication());
        Intent result = new Intent();
        synchronized (store) {
            if (store.answer == null) throw new IllegalStateException("no purchase was paid");
            result.putExtra("RESPONSE_CODE", OK);
            result.putExtra("INAPP_PURCHASE_DATA", store.answer.toString());
            // An empty signature, where the real store returns a signature over the purchase data
            // made with the developer's licensing key.
            result.putExtra("INAPP_DATA_SIGNATURE", "");
            store.answer = null;
        }
        // The store's screen is this answer: the host takes its start off the started activities.
        Intent opened = shadowOf(proxyBillingActivity.getApplication()).peekNextStartedActivity();
        if (opened != null && PURCHASE_SCREEN.equals(opened.getAction())) shadowOf(proxyBillingActivity.getApplication()).getNextStartedActivity();
        shadowOf(proxyBillingActivity).callOnActivityResult(100, Activity.RESULT_OK, result);
    }

    /** Makes the Play Store's billing service resolvable and bindable on this application. */
    public static void install(Application app) {
        ComponentName service = new ComponentName(STORE_PACKAGE, PlayStoreBillingStandIn.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND_ACTION));
        Intent bind = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE).setComponent(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, of(app));
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    private static int supported(String type) {
        return "subs".equals(type) || "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    private static Bundle response(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    /** The purchases of the type this device owns (none unless a test paid one). */
    private synchronized Bundle ownedPurchases(String type) {
        Bundle bundle = response(OK, "");
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if (!type.equals(purchase.optString("type"))) continue;
            skus.add(purchase.optString("productId"));
            data.add(purchase.toString());
            signatures.add("");
        }
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** A purchase attempt: cancelled, unless a test paid it; then the store's screen is opened. */
    private synchronized Bundle purchase(String packageName, String sku, String type) {
        if (!payNext) return cancelledPurchase();
        payNext = false;
        answer = newPurchase(packageName, sku, type);
        Bundle bundle = response(OK, "");
        Intent screen = new Intent(PURCHASE_SCREEN).setPackage(STORE_PACKAGE);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** A purchase this device owns from now on. */
    private JSONObject newPurchase(String packageName, String sku, String type) {
        try {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "GPA.0000-" + (owned.size() + 1))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("type", type)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "token-" + UUID.randomUUID())
                    .put("acknowledged", false)
                    .put("autoRenewing", "subs".equals(type));
            owned.put(purchase.getString("purchaseToken"), purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Acknowledges an owned purchase. */
    private synchronized Bundle acknowledge(String purchaseToken) {
        JSONObject purchase = owned.get(purchaseToken);
        if (purchase == null) return response(ITEM_NOT_OWNED, "No purchase is owned.");
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return response(OK, "");
    }

    /** Lists each requested SKU of the given type, with a plain price; a subscription runs monthly. */
    private static Bundle skuDetails(String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject json = new JSONObject()
                        .put("productId", sku)
                        .put("type", type)
                        .put("title", sku)
                        .put("description", "")
                        .put("price", "$1.00")
                        .put("price_amount_micros", 1_000_000L)
                        .put("price_currency_code", "USD")
                        .put("skuDetailsToken", "token-" + sku);
                if ("subs".equals(type)) json.put("subscriptionPeriod", "P1M");
                details.add(json.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle bundle = response(supported(type), "");
        if (supported(type) == OK) bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private static Bundle cancelledPurchase() {
        return response(USER_CANCELED, "No payment is taken here: the purchase was cancelled.");
    }

    /** consumePurchase */
    @Override
    public int zza(int apiVersion, String packageName, String purchaseToken) {
        // Consumption always answers ITEM_NOT_OWNED, even for an owned token, where the real store
        // consumes an owned purchase; nothing ever leaves the owned map here, so an inapp purchase
        // stays owned.
        return ITEM_NOT_OWNED;
    }

    /** isBillingSupported */
    @Override
    public int zzb(int apiVersion, String packageName, String type) {
        return supported(type);
    }

    /** isBillingSupportedExtraParams */
    @Override
    public int zzc(int apiVersion, String packageName, String type, Bundle extraParams) {
        return supported(type);
    }

    /** acknowledgePurchase */
    @Override
    public Bundle zzd(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return acknowledge(purchaseToken);
    }

    /** consumePurchaseExtraParams */
    @Override
    public Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(ITEM_NOT_OWNED, "No purchase is owned.");
    }

    /** getBuyIntent */
    @Override
    public Bundle zzf(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return purchase(packageName, sku, type);
    }

    /** getBuyIntentExtraParams */
    @Override
    public Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return purchase(packageName, sku, type);
    }

    /** getPurchaseHistory */
    @Override
    public Bundle zzh(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        // History here is just the currently owned list, where the real store's history also keeps
        // purchases that are no longer owned, such as consumed ones.
        return ownedPurchases(type);
    }

    /** getPurchases */
    @Override
    public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
        return ownedPurchases(type);
    }

    /** getPurchasesExtraParams */
    @Override
    public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return ownedPurchases(type);
    }

    /** getSkuDetails */
    @Override
    public Bundle zzk(int apiVersion, String packageName, String type, Bundle skus) {
        return skuDetails(type, skus);
    }

    /** getSkuDetailsExtraParams */
    @Override
    public Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extraParams) {
        return skuDetails(type, skus);
    }

    /** the subscription price change flow: there is no subscription to change */
    @Override
    public Bundle zzm(int apiVersion, String packageName, String sku, String type, Bundle extraParams) {
        return response(ITEM_NOT_OWNED, "No subscription is owned.");
    }
}
