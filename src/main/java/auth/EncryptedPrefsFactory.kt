/*
 * Builds the encrypted preferences file that holds the token only once per process. The instance
 * is kept in a companion AtomicReference shared by every factory, so later create calls return the
 * cached object.
 */
package auth

import android.app.Application
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

/**
 * Guarda el AuthenticationToken de forma cifrada
 */
class EncryptedPrefsFactory(private val application: Application) : AuthTokenStore.PrefsFactory {

    override fun create(): SharedPreferences {
        // Locking on the reference makes the check and the creation one step, so two threads
        // cannot build two instances.
        synchronized(cachedPrefs) {
            if (cachedPrefs.get() == null) {
                // The master key is fetched or generated in the Android keystore with AES-256-GCM.
                // Preference names are encrypted with AES-256-SIV and values with AES-256-GCM.
                val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                val prefs = EncryptedSharedPreferences.create(
                    "encryptedAuth",
                    masterKeyAlias,
                    application,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
                cachedPrefs.set(prefs)
                Timber.d("Session:EncryptedSharedPrefFactory Created new instance of pref $prefs")
            }

            return cachedPrefs.get()
        }
    }

    companion object {
        private val cachedPrefs = AtomicReference<SharedPreferences>(null)
    }
}
