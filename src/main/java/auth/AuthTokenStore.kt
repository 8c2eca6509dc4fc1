/*
 * Stores one AuthenticationToken as a snake_case JSON string under a single key, in preferences
 * supplied by a PrefsFactory, and moves any token left in a legacy preferences file into that
 * store. Each load first runs migrateLegacyToken, which hands the recovered token to save. save
 * and clear also wipe the legacy file every time. Creating the preferences and writing to them
 * both lock the companion object's monitor. A SecurityException is logged and swallowed in load
 * and save, but clear rethrows it.
 */
package auth

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import session.network.AuthenticationTokenDto
import timber.log.Timber

/**
 * Handle the storage of the Authentication Token
 */
class AuthTokenStore constructor(
    private val context: Application,
    private val prefFactory: PrefsFactory
) : TokenStorage {

    /**
     * The cast cannot fail because EncryptedPrefsFactory implements PrefsFactory; this constructor
     * only delegates to the primary one.
     */
    constructor(context: Application, prefFactory: EncryptedPrefsFactory) :
        this(context, prefFactory as PrefsFactory)

    /**
     * Used only by save; load converts back through the DTO's own toAuthenticationToken.
     */
    private val tokenMapper = AuthenticationTokenDto.Mapper()
    // Snake case field names.
    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    override fun load(): AuthenticationToken? {

        // Runs before the read, so a token moved out of the legacy file is already stored when the
        // key is read below.
        migrateLegacyToken(this, context)

        var token: AuthenticationToken? = null
        try {
            val authToken = getPreferences().getString(TOKEN_KEY, null)
            Timber.d("The token data is null=${authToken == null}")
            // A null or empty string skips parsing, and load returns null.
            if (authToken?.isEmpty() == false) {
                try {
                    // A JSON failure or an IllegalArgumentException is logged, token stays null,
                    // and load returns null instead of throwing.
                    val tokenDto = gson.fromJson(authToken, AuthenticationTokenDto::class.java)
                    token = tokenDto.toAuthenticationToken()
                } catch (e: IllegalArgumentException) {
                    Timber.e(e, "Deserialized malformed token")
                } catch (e: JsonSyntaxException) {
                    Timber.e(e, "Exception inflating AuthenticationToken from prefs")
                }
            }
        } catch (e: SecurityException) {
            // Reached when getPreferences fails; the result is null, as with a missing token.
            Timber.e(e, "Failed to retrieve the token")
        }
        return token
    }

    override fun save(authenticationToken: AuthenticationToken) {
        Timber.d("Saving auth token")
        // Runs on every save, including the save made during migration.
        clearLegacyPrefs(context)

        try {
            val encryptedPrefs: SharedPreferences = getPreferences()

            val dto = tokenMapper.fromToken(authenticationToken)
            val authTokenPreference = gson.toJson(dto)

            // Locks the shared companion, so writes from every AuthTokenStore instance are
            // serialized.
            synchronized(Companion) {
                // apply() is asynchronous so the current thread will be free to continue
                encryptedPrefs.edit().putString(TOKEN_KEY, authTokenPreference).apply()
                Timber.d("Succeed to save a token")
            }
        } catch (e: SecurityException) {
            Timber.e(e, "Failed to save token")
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE; every entry of the legacy file is removed asynchronously.
     */
    fun clearLegacyPrefs(context: Context) {
        context.getSharedPreferences("oq.c", 0)
            .edit()
            .clear()
            .apply()
    }

    override fun clear() {
        Timber.d("Cleaning login token")
        clearLegacyPrefs(context)
        try {
            val encryptedPrefs: SharedPreferences = getPreferences()
            synchronized(Companion) {
                // A null value removes the key, so the next load finds nothing and returns null.
                encryptedPrefs.edit().putString(TOKEN_KEY, null).apply()
                Timber.d("Success in cleaning login token")
            }
        } catch (e: SecurityException) {
            Timber.e(e, "Failed to clean shared preferences")
            // Unlike load and save, clear propagates the failure to its caller.
            throw e
        }
    }

    /**
     * Calls the factory on every access, so any caching is up to the factory.
     */
    fun getPreferences(): SharedPreferences {
        synchronized(Companion) {
            return prefFactory.create()
        }
    }

    /**
     * Migration is triggered only by a refresh_token entry. A missing field falls back to "", and
     * decryptValue returns "" when decryption fails or the salt is absent, so each field ends up
     * "" rather than null.
     */
    fun migrateLegacyToken(store: AuthTokenStore, context: Context) {
        // this migrates the legacy prefs so they can be cleared

        val sharedPrefs: SharedPreferences =
            context.getSharedPreferences("oq.c", 0)

        if (sharedPrefs.contains("refresh_token")) {
            val decryptor = DesDecryptor(
                key = "DES_KEY_PLACEHOLDER",
                salt = "DES_SALT_PLACEHOLDER",
            )

            val token = AuthenticationToken(
                secretId = decryptor.decryptValue(sharedPrefs.getString("secret_id", "")),
                expires = decryptor.decryptValue(sharedPrefs.getString("expires", "")),
                secret = decryptor.decryptValue(sharedPrefs.getString("secret", "")),
                refreshToken = decryptor.decryptValue(sharedPrefs.getString("refresh_token", "")),
            )

            // save clears the legacy file, and it is cleared again just below.
            store.save(token)

            sharedPrefs
                .edit()
                .clear()
                .apply()
        }
    }

    companion object {
        private const val TOKEN_KEY = "authToken"
    }

    /**
     * create is called on each getPreferences call, inside the companion lock.
     */
    interface PrefsFactory {
        /**
         * Creates and returns the SharedPreferences holding the token.
         *
         * @return SharedPreferences
         */
        fun create(): SharedPreferences
    }
}
