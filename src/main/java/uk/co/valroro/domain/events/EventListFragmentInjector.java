/*
 * A one-method contract through which EventListFragment.EntryPoint is handed over for injection.
 */
package uk.co.valroro.domain.events;

/**
 * Implemented by the generated component; it supplies the dependencies of the events list entry
 * point.
 */
public interface EventListFragmentInjector {
    void injectEventList(EventListFragment.EntryPoint entryPoint);
}
