/*
 * Holds one process-wide Backend, initially a DefaultBackend, volatile so getCurrent sees
 * replacements made by other threads.
 */
package app.registry;

public final class ImplRegistry {
    public static final Backend defaultInstance = new DefaultBackend(null);
    public static volatile Backend current = defaultInstance;

    public static Backend getCurrent() {
        return current;
    }

}
