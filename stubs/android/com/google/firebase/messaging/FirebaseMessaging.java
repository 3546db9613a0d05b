/*
 * Plain stand-in for Firebase Cloud Messaging's client (not the Firebase SDK): FCM is Google's
 * push host, which can't be had here. Only what the app calls: getToken() gives this install's
 * push token, made once per process. Pushes reach the app's receiver (GcmReceiverNew) as the
 * system's broadcast, which the Android host's FirebaseDeliveryStandIn sends.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * This token is new in each process, whereas a real FCM token persists across app restarts.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
