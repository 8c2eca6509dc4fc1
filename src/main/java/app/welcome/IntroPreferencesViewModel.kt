/*
 * Stores whether the intro is muted in a private shared-preferences file, defaulting to not muted.
 */
package app.welcome

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel

class IntroPreferencesViewModel(application: Application) : ViewModel() {


    private val preferences =
        application.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    val isIntroMuted: Boolean
        get() = preferences.getBoolean(KEY_INTRO_MUTED, false)

    /**
     * apply updates the in-memory value at once and writes to disk later, so isIntroMuted sees the
     * change immediately.
     */
    fun setIntroMuted(isMuted: Boolean) {
        preferences.edit()
            .putBoolean(KEY_INTRO_MUTED, isMuted)
            .apply()
    }

    companion object {
        private const val KEY_INTRO_MUTED = "intro_muted"
    }
}
