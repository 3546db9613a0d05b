package app.di;

/**
 * A LiveValue carrying an Exception. It adds nothing to LiveValue.
 */
public class AppConnectivity extends LiveValue<Exception> {
  
}
