package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's result (see {@link GoogleSignInApi}): the signed-in account, or
 * none when the sign-in failed. The account is the chooser's answer: its email, name and ID token
 * (play-services-base's GoogleSignInAccount has no public way to make one that carries a token).
 */
public class GoogleSignInResult {
    private final SignedInAccount account;

    GoogleSignInResult(SignedInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public SignedInAccount getSignInAccount() {
        return account;
    }

    public static class SignedInAccount {
        private final String email;
        private final String displayName;
        private final String idToken;

        SignedInAccount(String email, String displayName, String idToken) {
            this.email = email;
            this.displayName = displayName;
            this.idToken = idToken;
        }

        public String getEmail() {
            return email;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getIdToken() {
            return idToken;
        }
    }
}
