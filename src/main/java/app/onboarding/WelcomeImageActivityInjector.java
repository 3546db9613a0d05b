/*
 * A static setter that copies a Connectivity into the activity's network field, nulls included; a
 * repeated call replaces the earlier value.
 */
package app.onboarding;

import redirect.Connectivity;

import uk.co.valroro.domain.welcome.WelcomeImageActivity;

public final class WelcomeImageActivityInjector {
    public static void injectNetwork(WelcomeImageActivity welcomeImageActivity, Connectivity mNetwork) {
        welcomeImageActivity.network = mNetwork;
    }
}
