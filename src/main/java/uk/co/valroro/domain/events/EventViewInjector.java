/*
 * Lets the fragment's Dagger component inject an EventViewFragment entry point.
 */
package uk.co.valroro.domain.events;

public interface EventViewInjector {
    void injectEventView(EventViewFragment.EntryPoint entryPoint);
}
