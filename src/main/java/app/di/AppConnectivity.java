package app.di;

/**
 * A LiveValue carrying an Exception. It adds nothing to LiveValue.
 */
public class AppConnectivity extends LiveValue<Exception> {

  /** Reports a connectivity error to the screen that observes it (BaseActionBarActivity). */
  public void handleError(Exception error) {
    setValue(error);
  }

  /** Reports a connectivity error (the same as handleError). */
  public void post(Exception error) {
    handleError(error);
  }
}
