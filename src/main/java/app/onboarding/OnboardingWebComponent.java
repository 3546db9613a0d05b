/*
 * Declares the single call that fills an OnboardingWebActvity's dependencies.
 */
package app.onboarding;

import uk.co.valroro.domain.welcome.OnboardingWebActvity;

public interface OnboardingWebComponent {
    void inject(OnboardingWebActvity onboardingWebActvity);

}
