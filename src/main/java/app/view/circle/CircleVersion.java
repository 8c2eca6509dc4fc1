/*
 * Two circle versions, VERSION_1 and VERSION_2, with no fields or behaviour.
 */
package app.view.circle;

public enum CircleVersion {
    VERSION_1,
    VERSION_2
}
