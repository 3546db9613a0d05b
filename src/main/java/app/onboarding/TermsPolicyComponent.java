/*
 * Declares the single call that fills a TermsPolicyActivity's dependencies.
 */
package app.onboarding;

import uk.co.valroro.domain.welcome.TermsPolicyActivity;

public interface TermsPolicyComponent {
    void inject(TermsPolicyActivity termsPolicyActivity);
}
