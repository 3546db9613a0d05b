/*
 * Called by EventViewFragmentBase.inject to inject EventViewFragment entry points.
 */
package uk.co.valroro.domain.events;

public interface EventViewFragmentInjector {
    void injectEventView(EventViewFragment.EntryPoint entryPoint);
}
