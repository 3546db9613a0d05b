/*
 * Stand-in for the device's Play Store billing service (not Google Play): Robolectric, the Android
 * host here, has no Play Store, so the real Play Billing library (BillingClient 4.0.0) finds no
 * service to bind to. install() registers this service under the Play Store's bind action and
 * package, and the library talks to it in-process through its own service interface. It answers as
 * a store where nothing is paid: billing (subs and inapp) is supported, each requested SKU is listed
 * with a plain price, no purchase is owned, and a purchase attempt is cancelled, never paid.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import com.google.android.gms.internal.play_billing.zzd;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

public final class PlayStoreBillingStandIn extends Binder implements zzd {

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private PlayStoreBillingStandIn() {
        attachInterface(this, DESCRIPTOR);
    }

    /** Makes the Play Store's billing service resolvable and bindable on this application. */
    public static void install(Application app) {
        ComponentName service = new ComponentName(STORE_PACKAGE, PlayStoreBillingStandIn.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND_ACTION));
        Intent bind = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE).setComponent(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, new PlayStoreBillingStandIn());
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

    /** No purchase is owned: the three lists are there, and empty. */
    private static Bundle noPurchases() {
        Bundle bundle = response(OK, "");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return bundle;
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
        return response(ITEM_NOT_OWNED, "No purchase is owned.");
    }

    /** consumePurchaseExtraParams */
    @Override
    public Bundle zze(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) {
        return response(ITEM_NOT_OWNED, "No purchase is owned.");
    }

    /** getBuyIntent */
    @Override
    public Bundle zzf(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return cancelledPurchase();
    }

    /** getBuyIntentExtraParams */
    @Override
    public Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return cancelledPurchase();
    }

    /** getPurchaseHistory */
    @Override
    public Bundle zzh(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return noPurchases();
    }

    /** getPurchases */
    @Override
    public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
        return noPurchases();
    }

    /** getPurchasesExtraParams */
    @Override
    public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return noPurchases();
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
