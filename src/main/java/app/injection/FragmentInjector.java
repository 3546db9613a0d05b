/*
 * Lets the generated component inject dependencies into a BackToolbarFragment instance.
 */
package app.injection;

public interface FragmentInjector {
    void inject(BackToolbarFragment backToolbarFragment);
}
