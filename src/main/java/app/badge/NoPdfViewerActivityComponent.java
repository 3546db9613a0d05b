package app.badge;

import uk.co.valroro.activity.NoPdfViewerActivity;

/**
 * Component that fills the dependencies of a NoPdfViewerActivity.
 */
public interface NoPdfViewerActivityComponent {
  /** Injects dependencies into the augmented class. */
  void injectNoPdfViewerActivity(NoPdfViewerActivity activity);
}
