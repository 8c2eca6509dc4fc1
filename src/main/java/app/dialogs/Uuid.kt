/*
 * Generates a random UUID string, used as the default dialog tag.
 */
package app.dialogs

import java.util.UUID

fun randomId(): String = UUID.randomUUID().toString()
