/*
 * Component contract used to inject fields into a DiscipleApplication entry point.
 */
package uk.co.valroro.application;

public interface DiscipleApplicationGeneratedInjector {
    void inject(DiscipleApplication.EntryPoint entryPoint);
}
