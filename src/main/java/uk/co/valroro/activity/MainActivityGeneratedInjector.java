/*
 * Implemented by the activity component, which fills MainActivity.EntryPoint with shared services.
 */
package uk.co.valroro.activity;

/**
 * Component interface that injects the main screen's entry point.
 */
public interface MainActivityGeneratedInjector {
    void injectMainActivity(MainActivity.EntryPoint entryPoint);
}
