/*
 * The device's Google account chooser, the host's side of the Google Sign-In stand-in (Google Play
 * services do not run here): it answers the sign-in intent an activity started with the Google
 * account a run or a test chooses, carrying the ID token that Google's side, kept by the backend
 * replacement, issues for that account.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import backend.BackendServer;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import static org.robolectric.Shadows.shadowOf;

public final class GoogleAccountChooser {

    private GoogleAccountChooser() {
    }

    /** Signs in with this Google account: the activity gets the chooser's answer to its sign-in intent. */
    public static void choose(Activity activity, BackendServer backend, String email, String displayName) {
        Intent answer = new Intent()
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, displayName)
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, backend.accounts().issueGoogleIdToken(email, displayName));
        shadowOf(activity).receiveResult(new Intent(GoogleSignInApi.ACTION_SIGN_IN), Activity.RESULT_OK, answer);
    }
}
