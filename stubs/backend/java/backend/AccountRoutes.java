/*
 * Replacement for the app's backend (stub, not the real service): the account endpoints of sign-up
 * and log-in, on the in-memory Store. Registering by email and password, logging in, signing in
 * and registering with a Google account, the magic-link code by mail and its session, the password
 * reset mail and the agreement to the legal documents' versions.
 *
 * No mail leaves this machine: each mail is kept here per address (the magic-link code, the
 * password reset) and printed, where a run or a test reads it as a user reads the mail. Google's side of
 * Google Sign-In is here too: issueGoogleIdToken gives the token of a Google account that a run
 * chooses, and the Google endpoints accept only the tokens issued here.
 *
 * A new account has an empty display name until its profile is completed.
 *
 * Errors answer the app's shape, {"errors": {"field": "reason"}}; registration errors use the
 * reasons the app reads ("email": "not_available", "google_token": "invalid").
 */
package backend;

import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class AccountRoutes {

    /** The seeded user's password, for logging in by email and password. */
    public static final String SEED_PASSWORD = "odins-fan-2024";
    static final int MIN_PASSWORD_LENGTH = 10;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final BackendServer server;
    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> magicLinkCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> passwordResetMails = new ConcurrentHashMap<>();
    private final Map<String, GoogleAccount> googleTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> googleUsers = new ConcurrentHashMap<>();

    AccountRoutes(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        passwords.put(store.seedUser().id, SEED_PASSWORD);
        server.route("POST", "/api/v1/accounts", this::register);
        server.route("POST", "/api/v1/sessions", this::login);
        server.route("POST", "/api/v2/google_accounts", this::registerWithGoogle);
        server.route("POST", "/api/v2/google_sessions", this::loginWithGoogle);
        server.route("POST", "/api/v2/magic_links", this::sendMagicLink);
        server.route("POST", "/api/v2/magic_sessions", this::loginWithMagicLink);
        server.route("POST", "/api/v1/passwords", this::sendPasswordReset);
        server.route("PATCH", "/api/v2/account/legal_document_agreement", this::agreeToLegalDocuments);
    }

    /** The code of the last magic link mailed to this address, or null when none was asked for. */
    public String magicLinkCode(String email) {
        return magicLinkCodes.get(email.toLowerCase());
    }

    /** How many password reset mails went to this address. */
    public int passwordResetMails(String email) {
        return passwordResetMails.getOrDefault(email.toLowerCase(), 0);
    }

    /** The password of the user with this email, or null. */
    public String password(String email) {
        Store.User user = store.userByEmail(email);
        return user == null ? null : passwords.get(user.id);
    }

    /** Google's answer to a signed-in Google account: an ID token for it, which the Google endpoints accept. */
    public String issueGoogleIdToken(String email, String displayName) {
        String token = UUID.randomUUID().toString();
        googleTokens.put(token, new GoogleAccount(email.toLowerCase(), displayName));
        return token;
    }

    // Email and password

    static class RegisterParams {
        String email;
        String password;
        int privacyPolicyVersion;
        int termsConditionsVersion;
    }

    private Object register(BackendServer.Request request) {
        RegisterParams params = request.body(RegisterParams.class);
        if (params.email == null || !EMAIL.matcher(params.email.trim()).matches()) {
            throw new BackendServer.HttpError(422, "email", "invalid");
        }
        if (params.password == null || params.password.length() < MIN_PASSWORD_LENGTH) {
            throw new BackendServer.HttpError(422, "password", "too_short");
        }
        Store.User user;
        synchronized (this) {
            if (store.userByEmail(params.email.trim()) != null) {
                throw new BackendServer.HttpError(422, "email", "not_available");
            }
            user = store.addUser(params.email.trim().toLowerCase(), "");
        }
        passwords.put(user.id, params.password);
        user.agreedLegal = new Store.AgreedLegal(params.privacyPolicyVersion, params.termsConditionsVersion);
        return userBody(user);
    }

    static class LoginParams {
        String email;
        String password;
    }

    private Object login(BackendServer.Request request) {
        LoginParams params = request.body(LoginParams.class);
        Store.User user = params.email == null ? null : store.userByEmail(params.email.trim());
        if (user == null || params.password == null || !params.password.equals(passwords.get(user.id))) {
            throw new BackendServer.HttpError(401, "session", "invalid_credentials");
        }
        return tokenBody(store.openSession(user));
    }

    // Google

    static class GoogleParams {
        String googleToken;
        String displayName;
        Integer privacyPolicyVersion;
        Integer termsConditionsVersion;
    }

    private static class GoogleAccount {
        final String email;
        final String displayName;

        GoogleAccount(String email, String displayName) {
            this.email = email;
            this.displayName = displayName;
        }
    }

    private Object registerWithGoogle(BackendServer.Request request) {
        GoogleParams params = request.body(GoogleParams.class);
        GoogleAccount google = params.googleToken == null ? null : googleTokens.get(params.googleToken);
        Store.User user;
        synchronized (this) {
            if (google == null || googleUsers.containsKey(google.email)) {
                throw new BackendServer.HttpError(422, "google_token", "invalid");
            }
            if (store.userByEmail(google.email) != null) {
                throw new BackendServer.HttpError(422, "email", "not_available");
            }
            user = store.addUser(google.email, params.displayName != null ? params.displayName : google.displayName);
            googleUsers.put(google.email, user.id);
        }
        user.emailConfirmed = true;
        user.agreedLegal = new Store.AgreedLegal(value(params.privacyPolicyVersion), value(params.termsConditionsVersion));
        return userBody(user);
    }

    private Object loginWithGoogle(BackendServer.Request request) {
        GoogleParams params = request.body(GoogleParams.class);
        GoogleAccount google = params.googleToken == null ? null : googleTokens.get(params.googleToken);
        if (google == null) {
            throw new BackendServer.HttpError(401, "google_token", "invalid");
        }
        Long userId = googleUsers.get(google.email);
        if (userId == null) {
            throw new BackendServer.HttpError(404, "google_token", "not_registered");
        }
        return tokenBody(store.openSession(store.user(userId)));
    }

    // Magic link

    static class EmailParams {
        String email;
    }

    static class CodeParams {
        String code;
    }

    /** Mails a new six-digit code to the address; the last code mailed is the one that signs in. */
    private Object sendMagicLink(BackendServer.Request request) {
        EmailParams params = request.body(EmailParams.class);
        if (params.email == null || !EMAIL.matcher(params.email.trim()).matches()) {
            throw new BackendServer.HttpError(422, "email", "invalid");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        magicLinkCodes.put(params.email.trim().toLowerCase(), code);
        System.out.println("Backend mail to " + params.email.trim() + ": your sign-in code is " + code);
        return null;
    }

    /** A code signs in once; an address without an account gets a new one, whose profile is still to complete. */
    private Object loginWithMagicLink(BackendServer.Request request) {
        CodeParams params = request.body(CodeParams.class);
        String email = null;
        for (Map.Entry<String, String> mailed : magicLinkCodes.entrySet()) {
            if (mailed.getValue().equals(params.code) && magicLinkCodes.remove(mailed.getKey(), params.code)) {
                email = mailed.getKey();
                break;
            }
        }
        if (email == null) {
            throw new BackendServer.HttpError(422, "code", "invalid");
        }
        Store.User user;
        synchronized (this) {
            user = store.userByEmail(email);
            if (user == null) {
                user = store.addUser(email, "");
            }
        }
        user.emailConfirmed = true;
        return tokenBody(store.openSession(user));
    }

    // Password reset and legal documents

    /** Known and unknown addresses get the same answer; only a known one gets the mail. */
    private Object sendPasswordReset(BackendServer.Request request) {
        EmailParams params = request.body(EmailParams.class);
        Store.User user = params.email == null ? null : store.userByEmail(params.email.trim());
        if (user != null) {
            passwordResetMails.merge(user.email.toLowerCase(), 1, Integer::sum);
            System.out.println("Backend mail to " + user.email + ": a link to reset your password");
        }
        return null;
    }

    static class LegalParams {
        Integer privacyPolicyVersion;
        Integer termsConditionsVersion;
    }

    /** A version left out (null) keeps the one agreed before. */
    private Object agreeToLegalDocuments(BackendServer.Request request) {
        Store.User user = request.user();
        LegalParams params = request.body(LegalParams.class);
        Store.AgreedLegal agreed = user.agreedLegal != null ? user.agreedLegal : new Store.AgreedLegal(0, 0);
        if (params.privacyPolicyVersion != null) {
            agreed.privacyPolicyVersion = params.privacyPolicyVersion;
        }
        if (params.termsConditionsVersion != null) {
            agreed.termsConditionsVersion = params.termsConditionsVersion;
        }
        user.agreedLegal = agreed;
        return null;
    }

    private static int value(Integer version) {
        return version == null ? 0 : version;
    }

    private JsonObject userBody(Store.User user) {
        JsonObject body = new JsonObject();
        body.add("user", server.accountJson(user, user));
        return body;
    }

    private static JsonObject tokenBody(Store.Session session) {
        JsonObject body = new JsonObject();
        body.add("token", BackendServer.GSON.toJsonTree(session));
        return body;
    }
}
