/*
 * Injects dependencies into the user settings fragment's entry point.
 */
package uk.co.valroro.domain.settings;

public interface UserSettingsComponent {
    void inject(UserSettingsFragment2.EntryPoint entryPoint);
}
