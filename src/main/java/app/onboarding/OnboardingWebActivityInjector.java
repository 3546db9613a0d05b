/*
 * A static setter that stores a Connectivity into the activity's network field, nulls included,
 * replacing any earlier value.
 */
package app.onboarding;

import redirect.Connectivity;

import uk.co.valroro.domain.welcome.OnboardingWebActvity;

public final class OnboardingWebActivityInjector {
    public static void injectNetwork(OnboardingWebActvity onboardingWebActvity, Connectivity mNetwork) {
        onboardingWebActvity.network = mNetwork;
    }
}
