/*
 * Supplies the running device's Android SDK level from Build.VERSION.SDK_INT.
 */
package app.injection

import android.os.Build

object SdkIntProvider : () -> Int {
    override fun invoke(): Int = Build.VERSION.SDK_INT
}
