package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Sign-In's API (see {@link com.google.android.gms.auth.api.Auth}): the sign-in
 * intent, which the host answers as the device's Google account chooser does, and the result read
 * from its answer. The answer names the chosen account and carries the ID token that Google issued
 * for it; without a token (the chooser cancelled) the sign-in has failed.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_ID_TOKEN = "id_token";

    public Intent getSignInIntent(GoogleApiClient client) {
        // The client is ignored, whereas the library's intent opens its own sign-in activity with
        // the client's sign-in options.
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInResult.SignedInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), idToken));
    }
}
