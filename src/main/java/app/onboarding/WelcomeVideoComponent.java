/*
 * Declares the single call that fills a WelcomeVideoActivity's dependencies.
 */
package app.onboarding;

import uk.co.valroro.domain.welcome.WelcomeVideoActivity;

public interface WelcomeVideoComponent {
    void inject(WelcomeVideoActivity welcomeVideoActivity);
}
