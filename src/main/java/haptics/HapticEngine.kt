/*
 * Plays one short vibration per call; HapticEngineImpl stays silent where vibration is
 * unavailable.
 */
package haptics

interface HapticEngine {
    fun vibrate()
}
