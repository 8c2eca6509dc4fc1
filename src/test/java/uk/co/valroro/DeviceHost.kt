/*
 * Makes Robolectric behave like a device for the app: install gives the media player a fixed
 * track, creates every service the manifest lists and registers its binder for bindService, then
 * hands WorkManager to a test driver. That driver is steered by an observer of ENQUEUED work and
 * by callbacks posted to the main looper. The two share a set of work ids, so each work has its
 * constraints met once and its initial delay met when the looper's clock reaches its schedule
 * time.
 */
package uk.co.valroro

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * What the device does for the app under Robolectric, which does neither by itself: each service the manifest names is
 * created and its binder handed to whoever binds it, and the media player plays whatever source it is given (as a
 * track of the given length, prepared at once), and the work the app enqueues with WorkManager runs as on a device that is
 * online: once its delay has passed on the app's clock.
 */
object DeviceHost {

    fun install(application: Application, trackLengthMs: Int = 60_000) {
        // Every data source then reports a duration of trackLengthMs and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(trackLengthMs, 0) }
        // services is null when the manifest declares none, hence orEmpty.
        val services = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_SERVICES).services.orEmpty()
        for (info in services) {
            // Class.forName throws if the class is not on the test classpath, and asSubclass
            // throws if it is not a Service.
            val type = Class.forName(info.name).asSubclass(Service::class.java)
            val component = ComponentName(application, type)
            // create() runs onCreate before the next line asks for the binder.
            val service = Robolectric.buildService(type, Intent().setComponent(component)).create().get()
            // onBind is called once here, so every later bind of this component receives this same
            // binder.
            shadowOf(application).setComponentNameAndServiceForBindService(component, service.onBind(Intent().setComponent(component)))
        }
        runEnqueuedWork(application)
    }

    /**
     * WorkManager as the app configures it (its Configuration.Provider), whose jobs Robolectric's JobScheduler would keep
     * waiting: each enqueued work has its constraints met (the device is online) and its delay when the clock reaches it.
     */
    private fun runEnqueuedWork(application: Application) {
        val configuration = (application as Configuration.Provider).workManagerConfiguration
        // PRESERVE_EXECUTORS keeps the configuration's own executors rather than running work
        // synchronously on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(application, configuration, WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)
        val driver = WorkManagerTestInitHelper.getTestDriver(application)!!
        val clock = Handler(Looper.getMainLooper())
        val waiting = mutableSetOf<UUID>()
        // LiveData delivers the current list on subscription and again on each change, so work
        // enqueued before this point is handled as well.
        WorkManager.getInstance(application).getWorkInfosLiveData(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).observeForever { enqueued ->
            for (work in enqueued) if (waiting.add(work.id)) {
                driver.setAllConstraintsMet(work.id)
                // Scheduled at 31_000 with the clock at 1_000 gives 30_000; a schedule time
                // already past gives a negative value, clamped to 0 so the delay is met at the
                // next idle.
                val delay = work.nextScheduleTimeMillis - configuration.clock.currentTimeMillis()
                // The work id is the callback's token, so removeCallbacksAndMessages(id) cancels
                // only this work's callback.
                clock.postDelayed({ if (waiting.remove(work.id)) driver.setInitialDelayMet(work.id) }, work.id, delay.coerceAtLeast(0))
            }
            // work replaced or cancelled meanwhile is not run
            (waiting - enqueued.map { it.id }.toSet()).forEach { waiting.remove(it); clock.removeCallbacksAndMessages(it) }
        }
    }
}
