/*
 * The start command's host (not a test): Robolectric is the Android host here. It starts the
 * backend replacement, then the manifest's launcher activity, and prints what each screen shows
 * and which activity the app goes to next, following the app for a few screens.
 * Run by the README's start command; -Dstart.login=true starts as the backend's seeded user, -Dstart.log=true prints
 * the app's log. -Dstart.link=deeplink://... hands the launcher a push's deep link ("PN"), as an opened push
 * does. -Dstart.steps="tap:Menu;type:@email=a@b.c;back" then acts on the screen the start reaches, as a
 * user does: tap a view by its text or @id, type into a field, press back; each step prints the screen.
 * Sign-up and log-in: -Dstart.magicLinks=true makes the backend's configuration log in with magic links,
 * -Dstart.legalVersion=2 publishes new versions of the terms and the privacy policy, -Dstart.session=expired
 * (or ended) expires (or ends) the seeded session after logging in; the step "type:@code_input=mail:a@b.c"
 * types the code the backend mailed to a@b.c, and "google:a@b.c=Name" answers the app's Google sign-in
 * with that Google account.
 * -Dstart.push="/events=Text" delivers that push first (FirebaseDeliveryStandIn) and starts from its
 * notification; the steps "push:/events=Text" (a push while the app runs) and "activity" (the backend
 * gets a new activity for the user, whose count goes out over PubNub) act on the running app, and so does
 * "message:Alex Rivers=Text" (that member sends Text in the latest conversation they share with the user).
 * -Dstart.location=51.5,-0.12 gives the device that location (LocationServiceStandIn). The step "crash:Text" ends a
 * thread of the app with an uncaught error; at the end the Sentry and Papertrail replacements' reports are printed.
 * -Dstart.minVersion=999.0 sets the backend's minimum supported version (a force upgrade); -Dstart.emailConfirmation=true
 * makes the configuration require a confirmed email, which the seeded user lacks. A step's name[N] is the Nth shown view of
 * that text or id; each activity the app starts is followed, and the one below is paused, stopped and resumed as on a device.
 * The step "pick" plays the system's picker for the screen's last request (ACTION_GET_CONTENT): a plain one-colour picture
 * drawn here, through the app's file provider; "keyboard" opens the soft keyboard, the window's content shrinking above it until the app hides it.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import backend.BackendServer;
import backend.Store;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as one Robolectric test that drives the app as a device and its user would. The backend
 * starts once per class, and start() sets up the backend's store from system properties. It then
 * launches the launcher intent and follows at most three started activities. After that it plays
 * each semicolon-separated step against the current activity. A deque of covered activities serves
 * as the back stack: when an activity finishes, the one below gets its result and is resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static BackendServer backend;
    private static Toast lastToast;
    private static int picks;

    @BeforeClass
    public static void startBackend() throws Exception {
        AndroidKeyStoreStandIn.install();
        backend = BackendServer.startForApp();
        System.out.println("Backend replacement: " + backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.emailConfirmation")) {
            backend.store().config.emailConfirmationEnabled = true;
            backend.store().seedUser().emailConfirmationRequired = true;
            backend.store().seedUser().emailConfirmed = false;
        }
        if (System.getProperty("start.minVersion") != null) backend.store().setMinSupportedVersion(System.getProperty("start.minVersion"));
        if (Boolean.getBoolean("start.login")) {
            AppHost.logIn(app, backend.store().seedSession());
            System.out.println("Logged in as " + backend.store().seedUser().email);
        }
        if ("creator".equals(System.getProperty("start.login"))) {
            AppHost.logIn(app, backend.liveStreams.creatorSession());
            System.out.println("Logged in as the creator creator@example.com");
        }
        backend.store().config.loginUsingMagicLinks = Boolean.getBoolean("start.magicLinks");
        backend.store().setPremiumRequired(Boolean.getBoolean("start.premium"));
        if (Boolean.getBoolean("start.live")) backend.liveStreams.goLive(backend.liveStreams.stream(1));
        Integer legalVersion = Integer.getInteger("start.legalVersion");
        if (legalVersion != null) {
            backend.store().config.legal.termsConditions.version = legalVersion;
            backend.store().config.legal.privacyPolicy.version = legalVersion;
        }
        if ("expired".equals(System.getProperty("start.session"))) backend.store().seedSession().expires = Instant.EPOCH.toString();
        if ("ended".equals(System.getProperty("start.session"))) backend.store().endSession(backend.store().seedSession());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String link = System.getProperty("start.link");
        if (link != null) {
            intent.putExtra("PN", "{\"dm\": \"{\\\"path\\\": \\\"" + link + "\\\"}\"}");
        }
        String location = System.getProperty("start.location");
        if (location != null) {
            String[] at = location.split(",");
            LocationServiceStandIn.setLocation(app, Double.parseDouble(at[0]), Double.parseDouble(at[1]), 20f);
        }
        String push = System.getProperty("start.push");
        if (push != null) {
            String[] parts = push.split("=", 2);
            FirebaseDeliveryStandIn.deliver(app, parts[0], parts.length > 1 ? parts[1] : "");
            for (android.app.Notification shown : FirebaseDeliveryStandIn.notifications(app)) {
                System.out.println("Notification: " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                        + ": " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
                intent = FirebaseDeliveryStandIn.open(shown);
            }
        }
        Activity activity = null;
        Deque<Activity> back = new ArrayDeque<>();
        for (int screen = 0; screen < 3 && intent != null; screen++) {
            if (activity != null) back.push(AppHost.cover(activity, true));
            activity = AppHost.launch(intent);
            System.out.println("== " + activity.getClass().getName());
            intent = AppHost.awaitNextActivity(app, 20_000);
            printScreen(activity);
            System.out.println(intent == null ? "   (stays here)" : "-> " + intent.getComponent().getClassName());
        }
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            System.out.println("** " + step);
            act(activity, step.stripLeading());
            Intent next = AppHost.awaitNextActivity(app, 3_000);
            if (next == null && activity.isFinishing() && !back.isEmpty()) {
                Activity finished = activity;
                activity = back.pop();
                AppHost.returnResult(finished, activity);
                AppHost.cover(activity, false);
                next = AppHost.awaitNextActivity(app, 2_000);
                System.out.println("<- (finished, back to the screen below)");
            }
            // Each activity the app starts is followed, as a device shows it (the start screen goes on to the welcome).
            while (next != null && next.getComponent() != null) {
                System.out.println("-> " + next.getComponent().getClassName());
                back.push(AppHost.cover(activity, true));
                activity = AppHost.launch(next);
                next = AppHost.awaitNextActivity(app, 5_000);
            }
            if (next != null) System.out.println("-> intent " + next.getAction() + " " + next.getDataString() + " " + next.getExtras());
            System.out.println("== " + activity.getClass().getName());
            printScreen(activity);
        }
        if (System.getProperty("start.session") != null) {
            session.AuthenticationToken token = AppHost.component(app).tokenStore().load();
            System.out.println("Backend session: expires " + backend.store().seedSession().expires + "; the app's token "
                    + (token == null ? "is gone (logged out)" : "holds its secret: " + backend.store().seedSession().secret.equals(token.getSecret())));
        }
        if ("creator".equals(System.getProperty("start.login"))) {
            for (backend.LiveStreamRoutes.Stream stream : backend.liveStreams.streams()) {
                System.out.println("Backend: live stream " + stream.id + " of group " + stream.groupKey + " is " + stream.state
                        + (stream.broadcastId == null ? "" : ", broadcast " + stream.broadcastId) + ", viewers " + stream.viewers);
            }
        }
        if (location != null) System.out.println("Account location on the backend: " + backend.store().seedUser().location);
        if (Boolean.getBoolean("start.login")) {
            System.out.println("Backend: device tokens " + backend.platform.deviceTokens(backend.store().seedUser())
                    + ", analytics events " + backend.platform.trackedEvents());
        }
        for (String event : backend.sentry.messages()) System.out.println("Sentry replacement: event " + event);
        for (String line : backend.papertrail.lines()) System.out.println("Papertrail replacement: " + line);
    }

    private static void act(Activity activity, String step) throws IOException {
        if (step.equals("back")) {
            // Back is delivered by calling onBackPressed directly, with no key event, so key
            // listeners and dispatchKeyEvent overrides never see it, unlike a hardware or gesture
            // back on a device.
            activity.onBackPressed();
            return;
        }
        String[] parts = step.split(":", 2);
        if (parts[0].equals("push")) {
            String[] push = parts[1].split("=", 2);
            FirebaseDeliveryStandIn.deliver(activity.getApplication(), push[0], push.length > 1 ? push[1] : "");
            return;
        } else if (step.equals("activity")) {
            backend.platform.newActivity(backend.store().seedUser());
            return;
        } else if (step.equals("allow")) {
            // The user allows what the screen's permission request (the system's dialog) asks; the system hands the
            // answer back as it does on a device, which ends the request, so the screen may ask again.
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]);
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "@android:requestPermissions:"),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, answer),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "ACTIVITY_RESULT"));
            return;
        } else if (step.equals("pick")) {
            pick(activity);
            return;
        } else if (step.equals("keyboard")) {
            // The soft keyboard opens as the system shows it: the window's content shrinks above it (half the window),
            // until the app hides the keyboard.
            View content = activity.findViewById(android.R.id.content);
            content.setPadding(0, 0, 0, content.getRootView().getHeight() / 2);
            shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .setSoftInputVisibilityHandler(shown -> { if (!shown) content.setPadding(0, 0, 0, 0); });
            return;
        } else if (parts[0].equals("livechat")) {
            backend.liveStreams.post(backend.liveStreams.liveStream(), backend.store().seedUser(), null, parts[1]);
            return;
        } else if (parts[0].equals("wait")) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(parts[1])));
            return;
        } else if (parts[0].equals("crash")) {
            // A thread of the app ends with an uncaught error: the app's crash handlers (Sentry's, CrashReporting) report it.
            new Thread(() -> { throw new IllegalStateException(parts[1]); }, "crash").start();
            return;
        } else if (parts[0].equals("message")) {
            String[] message = parts[1].split("=", 2);
            backend.messaging.postFrom(message[0], message.length > 1 ? message[1] : "");
            return;
        }
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) root = dialog.getWindow().getDecorView();
        View popup = shownPopup();
        // A popup takes the step when it shows what the step names (a field's error popup leaves the screen's fields).
        if (popup != null && find(popup, parts[1].split("=", 2)[0], activity) != null) root = popup;
        if (parts[0].equals("tap")) {
            View view = find(root, parts[1], activity);
            // Not on the screen yet: the shown lists are scrolled down, as a user does, until it shows.
            for (int i = 0; view == null && findLink(root, parts[1]) == null && i < 30 && scrollLists(root); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                view = find(root, parts[1], activity);
            }
            // A link in a shown text (a #hashtag, a @mention) is tapped where it stands.
            TextView link = view == null ? findLink(root, parts[1]) : null;
            if (link != null) {
                int start = link.getText().toString().indexOf(parts[1]);
                ((android.text.Spanned) link.getText()).getSpans(start, start + parts[1].length(), android.text.style.ClickableSpan.class)[0].onClick(link);
                return;
            }
            if (view == null) throw new IllegalStateException("nothing to tap: " + parts[1]);
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            // performClick runs the click listener without any touch events, so touch listeners
            // and the pressed state never take part here, unlike a finger's tap.
            if (view.isEnabled()) view.performClick(); // a disabled view takes the tap and does nothing, as on a device
        } else if (parts[0].equals("hold")) {
            View view = find(root, parts[1], activity);
            for (int i = 0; view == null && i < 30 && scrollLists(root); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                view = find(root, parts[1], activity);
            }
            if (view == null) throw new IllegalStateException("nothing to hold: " + parts[1]);
            while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            // Like the tap, this calls the long-click listener directly, with no press held over
            // time.
            view.performLongClick();
        } else if (parts[0].equals("type")) {
            String[] field = parts[1].split("=", 2);
            String text = field[1].startsWith("mail:") ? backend.accounts().magicLinkCode(field[1].substring(5)) : field[1];
            ((TextView) find(root, field[0], activity)).setText(text);
        } else if (parts[0].equals("google")) {
            String[] account = parts[1].split("=", 2);
            GoogleAccountChooser.choose(activity, backend, account[0], account.length > 1 ? account[1] : null);
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /**
     * The system's picker: the screen's last request for a result (ACTION_GET_CONTENT, in a chooser or not) gets the
     * picture the user picks, a plain one-colour PNG (each pick its own colour), through the app's file provider.
     */
    private static void pick(Activity activity) throws IOException {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        while (request != null && AppHost.PERMISSION_REQUEST.equals(request.intent.getAction())) request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) throw new IllegalStateException("nothing to pick for");
        picks++;
        // Each pick advances the hue by 67 degrees modulo 360: the first pick gets hue 67, the
        // second 134, the third 201, so pictures from successive picks differ in colour.
        AppHost.pick(activity, request.intent, "picked-" + picks + ".png", Color.HSVToColor(new float[] {picks * 67 % 360, 0.5f, 0.8f}));
    }

    /** Scrolls each shown list that can go further down by half its height; false when none could. */
    private static boolean scrollLists(View view) {
        if (!view.isShown()) return false;
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.canScrollVertically(1)) {
            // The list jumps by half its height, at least one pixel, with no fling or smooth
            // scroll; the caller idles the main looper before searching again.
            view.scrollBy(0, Math.max(1, view.getHeight() / 2));
            return true;
        }
        boolean scrolled = false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrolled |= scrollLists(((ViewGroup) view).getChildAt(i));
        }
        return scrolled;
    }

    /** A shown view whose text or description is the name, or whose id is @name; name[N] is the Nth such view shown. */
    private static View find(View view, String name, Activity activity) {
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)\\[(\\d+)]").matcher(name);
        return nth.matches() ? find(view, nth.group(1), activity, new int[] {Integer.parseInt(nth.group(2))}) : find(view, name, activity, new int[] {1});
    }

    private static View find(View view, String name, Activity activity, int[] left) {
        if (!view.isShown()) return null;
        if ((name.startsWith("@") ? view.getId() == activity.getResources().getIdentifier(name.substring(1), "id", activity.getPackageName())
                : (view instanceof TextView && name.contentEquals(((TextView) view).getText()))
                || name.contentEquals(String.valueOf(view.getContentDescription()))) && --left[0] == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name, activity, left);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A shown text with a link (a clickable span) over exactly the name, or null. */
    private static TextView findLink(View view, String name) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
            android.text.Spanned text = (android.text.Spanned) ((TextView) view).getText();
            int start = text.toString().indexOf(name);
            if (start >= 0 && text.getSpans(start, start + name.length(), android.text.style.ClickableSpan.class).length > 0) return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findLink(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printScreen(Activity activity) {
        if (activity instanceof FragmentActivity) printFragments(((FragmentActivity) activity).getSupportFragmentManager(), "  ");
        print(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        View popup = shownPopup();
        if (popup != null) {
            System.out.println("  [popup]");
            print(popup, "    ");
        }
    }

    /** The newest popup window shown (a PopupWindow's root view), or null. */
    @SuppressWarnings("unchecked")
    private static View shownPopup() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            java.util.List<View> roots = (java.util.List<View>) views.get(global);
            for (int i = roots.size() - 1; i >= 0; i--) {
                View root = roots.get(i);
                if (root.getClass().getName().contains("PopupDecorView") && root.isShown()) return root;
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return null;
    }

    private static void printFragments(FragmentManager manager, String indent) {
        for (Fragment fragment : manager.getFragments()) {
            if (!fragment.isVisible()) continue;
            if (!(fragment instanceof NavHostFragment)) System.out.println(indent + "[" + fragment.getClass().getName() + "]");
            printFragments(fragment.getChildFragmentManager(), indent);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof TextView && ((TextView) view).getError() != null) {
            System.out.println(indent + "  (error: " + ((TextView) view).getError() + ")");
        }
        if (view instanceof com.google.android.material.bottomnavigation.BottomNavigationView) {
            com.google.android.material.bottomnavigation.BottomNavigationView tabs = (com.google.android.material.bottomnavigation.BottomNavigationView) view;
            for (int i = 0; i < tabs.getMenu().size(); i++) {
                com.google.android.material.badge.BadgeDrawable badge = tabs.getBadge(tabs.getMenu().getItem(i).getItemId());
                if (badge != null && badge.isVisible()) System.out.println(indent + "badge " + tabs.getMenu().getItem(i).getTitle() + ": " + badge.getNumber());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
