/*
 * A static setter that stores a Connectivity into the activity's network field, without any null
 * check, overwriting earlier values.
 */
package app.onboarding;

import redirect.Connectivity;

import uk.co.valroro.domain.welcome.TermsPolicyActivity;

public final class TermsPolicyActivityInjector {
    public static void injectNetwork(TermsPolicyActivity termsPolicyActivity, Connectivity mNetwork) {
        termsPolicyActivity.network = mNetwork;
    }
}
