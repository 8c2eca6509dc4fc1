package uk.co.valroro

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * What the device does for the app under Robolectric, which does neither by itself: each service the manifest names is
 * created and its binder handed to whoever binds it, and the media player plays whatever source it is given (as a
 * track of the given length, prepared at once).
 */
object DeviceHost {

    fun install(application: Application, trackLengthMs: Int = 60_000) {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(trackLengthMs, 0) }
        val services = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        for (info in services) {
            val type = Class.forName(info.name).asSubclass(Service::class.java)
            val component = ComponentName(application, type)
            val service = Robolectric.buildService(type, Intent().setComponent(component)).create().get()
            shadowOf(application).setComponentNameAndServiceForBindService(component, service.onBind(Intent().setComponent(component)))
        }
    }
}
