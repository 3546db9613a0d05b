/*
 * Contract the generated component uses to inject a StartupActivity entry point.
 */
package uk.co.valroro.activity;

public interface StartupGeneratedInjector {
    void inject2(StartupActivity.EntryPoint entryPoint);
}
