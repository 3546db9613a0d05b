package app.badge;

import uk.co.valroro.activity.PasswordresetActivity;

/**
 * Component that fills the dependencies of a PasswordresetActivity.
 */
public interface PasswordResetActivityComponent {
  /** Injects dependencies into the augmented class. */
  void injectPasswordResetActivity(PasswordresetActivity activity);
}
