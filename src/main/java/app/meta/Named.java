/*
 * Contract for types that report their name as a string.
 */
package app.meta;

public interface Named {
    String name();
}
