package app.badge;

import uk.co.valroro.activity.InvisibleLogoutActivityHelper;

/**
 * Component that fills the dependencies of an InvisibleLogoutActivityHelper.
 */
public interface InvisibleLogoutActivityHelperComponent {
  /** Injects dependencies into the augmented class. */
  void injectInvisibleLogoutActivityHelper(InvisibleLogoutActivityHelper activityHelper);
}
