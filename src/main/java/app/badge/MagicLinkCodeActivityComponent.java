package app.badge;

import uk.co.valroro.activity.MagicLinkCodeActivity;

/**
 * Component that fills the dependencies of a MagicLinkCodeActivity.
 */
public interface MagicLinkCodeActivityComponent {
  /** Injects dependencies into the augmented class. */
  void injectMagicLinkCodeActivity(MagicLinkCodeActivity activity);
}
