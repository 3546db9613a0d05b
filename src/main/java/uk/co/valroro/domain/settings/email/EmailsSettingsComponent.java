/*
 * Injects dependencies into the email settings fragment's entry point.
 */
package uk.co.valroro.domain.settings.email;

public interface EmailsSettingsComponent {
    void inject(EmailsSettingsFragment.EntryPoint entryPoint);
}
