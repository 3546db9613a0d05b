/*
 * Stand-in for Firebase Cloud Messaging's delivery on the device (not Firebase): FCM is Google's
 * push host, which can't be had here. deliver() hands the app's push receiver its intent as the
 * system does when a push arrives: the RECEIVE broadcast for the app's package, carrying the push's
 * data as string extras. notifications() and open() then act as the status bar does.
 */
package host;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class FirebaseDeliveryStandIn {

    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final java.util.concurrent.atomic.AtomicInteger PUSH_IDS = new java.util.concurrent.atomic.AtomicInteger();

    private FirebaseDeliveryStandIn() {
    }

    /** Delivers a push with these data fields to the app, as a data message arrives. */
    public static void deliver(Application app, Map<String, String> data) {
        Intent push = new Intent(RECEIVE).setPackage(app.getPackageName()).addCategory(app.getPackageName());
        data.forEach(push::putExtra);
        // The push receiver admits only senders holding the SEND permission, which Google Play
        // services holds on a device; here the app sends the broadcast itself, so the app is
        // granted it.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A push as the backend sends one: under "dm" the deep link and the push's id (numbered here),
     * under "message" its text.
     */
    public static void deliver(Application app, String deepLink, String message) {
        deliver(app, Map.of("dm", "{\"path\": \"" + deepLink + "\", \"push_notification_id\": \""
                + PUSH_IDS.incrementAndGet() + "\"}", "message", message));
    }

    /** The notifications the app shows now. */
    public static List<Notification> notifications(Application app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps a notification: the intent its content intent starts. */
    public static Intent open(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
