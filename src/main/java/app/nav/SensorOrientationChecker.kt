/*
 * Listens to the accelerometer between start and stop and classifies each reading as portrait or
 * landscape by comparing gravity on the x and y axes. The field last keeps the latest result, so
 * only changes reach the PublishSubject. Because start resets it to undefined, the first reading
 * after each start is always emitted. Subscribers see only values emitted after they subscribe.
 */
package app.nav

import android.content.Context
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlin.math.abs

/**
 * Tells how the device is held, from its accelerometer, whatever orientation the screen is locked to:
 * [orientation] gives Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE each time it changes
 * between [start] and [stop].
 */
class SensorOrientationChecker(context: Context) : SensorEventListener {

    /**
     * Nullable: with no sensor service or no accelerometer, start registers nothing and no value
     * is ever emitted.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val changes = PublishSubject.create<Int>()
    private var last = Configuration.ORIENTATION_UNDEFINED

    fun orientation(): Observable<Int> = changes

    fun start() {
        last = Configuration.ORIENTATION_UNDEFINED
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    /**
     * For example, x = 9.5 and y = 1.0 gives landscape. A tie between x and y counts as portrait.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val (x, y) = event.values
        // gravity pulls along the axis the device stands on: y upright, x on its side
        val orientation = if (abs(x) > abs(y)) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        if (orientation != last) {
            last = orientation
            changes.onNext(orientation)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
