/*
 * Helpers of the Android host (Robolectric) for the start command and the tests: starting an
 * activity as the system would, letting the app's background work and main thread run until it
 * starts the next activity, answering a picker with a picture, and logging in through the app's own token store and account
 * repository. An activity starts on a device with the Play Store billing stand-in installed, once the
 * activities an earlier test left running have stopped.
 * -Dstart.log=true prints the app's log.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import backend.Store;
import androidx.core.content.FileProvider;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import session.AuthenticationToken;
import uk.co.valroro.application.DaggerAppComponent;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    private static final List<ActivityController<?>> launched = new ArrayList<>();
    private static Application launchedIn;

    private AppHost() {
    }

    /** The app's own component, as DiscipleApplication builds it. */
    public static DaggerAppComponent component(Application app) {
        return (DaggerAppComponent) ((GeneratedComponentManagerHolder) app).generatedComponent();
    }

    /** Stores the backend's session in the app's token store and loads the account with it. */
    public static void logIn(Application app, Store.Session session) {
        DaggerAppComponent component = component(app);
        component.tokenStore().save(new AuthenticationToken(session.secretId, session.expires, session.secret, session.refreshToken));
        component.accountRepository().loadAccount().blockingFirst();
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        PlayStoreBillingStandIn.install(RuntimeEnvironment.getApplication());
        AppServiceHost.install(RuntimeEnvironment.getApplication());
        // A device has an ANDROID_ID, which Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0d1e5a11d0e5f00d");
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (launchedIn != RuntimeEnvironment.getApplication()) {
            // A new test's app: the activities an earlier test left running stop, as they would with its
            // process, so that they no longer observe what the new app emits.
            List<ActivityController<?>> earlier = new ArrayList<>(launched);
            launched.clear();
            launchedIn = RuntimeEnvironment.getApplication();
            for (ActivityController<?> controller : earlier) controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /**
     * The system's side of a screen that another covers: paused and stopped, as on a device; restarted
     * and resumed when it shows again. Gives the activity back.
     */
    public static Activity cover(Activity activity, boolean covered) {
        for (ActivityController<?> controller : launched) {
            if (controller.get() == activity && covered) controller.pause().stop();
            if (controller.get() == activity && !covered) controller.restart().resume();
        }
        return activity;
    }

    /**
     * Runs the main looper until the app starts another activity, or the time is up (null). A
     * permission request is the system's dialog, not an activity of the app: it is passed over,
     * left unanswered (permissions are granted by the test or the start command beforehand).
     */
    public static Intent awaitNextActivity(Application app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextStartedActivity(app);
            if (next != null) return next;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return nextStartedActivity(app);
    }

    /**
     * The system's side of a finished activity that was started for a result: its result code and
     * data go to the activity below, which started it (onActivityResult). An activity that was not
     * started for a result returns nothing.
     */
    public static void returnResult(Activity finished, Activity below) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(finished);
        try {
            shadowOf(below).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // no request code for this intent: the activity below did not ask for a result
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's picker: the activity's request gets the picture the user picks, a plain one-colour PNG drawn here
     * (cache/gallery/name), through the app's file provider.
     */
    public static void pick(Activity activity, Intent request, String name, int colour) throws IOException {
        File picked = new File(activity.getCacheDir(), "gallery/" + name);
        picked.getParentFile().mkdirs();
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", picked);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static Intent nextStartedActivity(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && PERMISSION_REQUEST.equals(next.getAction())) next = shadowOf(app).getNextStartedActivity();
        return next;
    }

    static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
}
