/*
 * Component contract that performs member injection into a PostSettingsDialogFragment instance.
 */
package app.dialogs;

public interface PostSettingsComponent {
    void inject(PostSettingsDialogFragment postSettingsDialogFragment);
}
