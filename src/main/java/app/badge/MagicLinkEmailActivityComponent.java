package app.badge;

import uk.co.valroro.activity.MagicLinkEmailActivity;

/**
 * Component that fills the dependencies of a MagicLinkEmailActivity.
 */
public interface MagicLinkEmailActivityComponent {
  /** Injects dependencies into the augmented class. */
  void injectMagicLinkEmailActivity(MagicLinkEmailActivity activity);
}
