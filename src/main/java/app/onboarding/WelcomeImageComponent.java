/*
 * Declares the single call that fills a WelcomeImageActivity's dependencies.
 */
package app.onboarding;

import uk.co.valroro.domain.welcome.WelcomeImageActivity;

public interface WelcomeImageComponent {
    void inject(WelcomeImageActivity welcomeImageActivity);
}
