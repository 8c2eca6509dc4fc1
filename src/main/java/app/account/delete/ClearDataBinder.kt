/*
 * Runs the injected data-clearing operation and, whether it completes or fails, restarts the app
 * at startup through the activity's navigator, with results observed on the main thread.
 */
package app.account.delete

import androidx.fragment.app.FragmentActivity
import app.di.ClearAppData
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables.disposed
import java.lang.ref.WeakReference
import app.nav.AppNavigator
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.android.schedulers.AndroidSchedulers

internal class ClearDataBinder(private val clearAppData: ClearAppData) : ActivityBinder {

    private var disposable: Disposable = disposed()

    override fun bind(activity: FragmentActivity) {

        // Weak reference so the running stream does not keep the navigator alive
        val navigationHandler = WeakReference(AppNavigator.from(activity))

        // Disposes any earlier run, so repeated bind calls leave only one subscription active.
        disposable.dispose()
        disposable = clearAppData().observeOn(AndroidSchedulers.mainThread()).doFinally {
            // Drops the navigator reference on disposal too, not only on completion or error.
            navigationHandler.clear()
        }.subscribeBy(
            onError = {
                navigationHandler.get()?.restartToStartup()
                navigationHandler.clear()
            },
            onComplete = {
                navigationHandler.get()?.restartToStartup()
                navigationHandler.clear()
            }
        )
    }
}
