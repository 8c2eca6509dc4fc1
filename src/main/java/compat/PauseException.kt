package compat

/**
 * Thrown from an activity's onPause when pausing cannot complete; BaseActionBarActivity catches it
 * so its own pause work still runs.
 */
class PauseException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
