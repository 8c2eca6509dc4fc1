/*
 * Lets the fragment's Dagger component inject an EventListFragment entry point.
 */
package uk.co.valroro.domain.events;

public interface EventListInjector {
    void injectEventList(EventListFragment.EntryPoint entryPoint);
}
