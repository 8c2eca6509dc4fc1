/*
 * Each vibrate call looks up the system vibrator afresh and plays a 20 ms one-shot at the default
 * amplitude.
 */
package haptics

import android.app.Application
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.VibrationEffect
import android.os.Vibrator
import javax.inject.Inject

/**
 * A short tick on the device's vibrator; without a vibrator or the VIBRATE permission it stays
 * silent.
 */
class HapticEngineImpl @Inject constructor(private val application: Application) : HapticEngine {

    override fun vibrate() {
        // The as? cast combined with ?: return turns a missing vibrator service into a no-op.
        val vibrator = application.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        // Checked at runtime, so a build without the permission returns quietly instead of
        // throwing a SecurityException from vibrate.
        if (application.checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) return
        vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    private companion object {
        const val VIBRATION_MILLIS = 20L
    }
}
