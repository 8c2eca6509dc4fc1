/*
 * Recovers plaintext values from the legacy token file. decrypt Base64-decodes the input and runs
 * it through DES, keyed by the UTF-8 bytes of the key string. decryptValue then keeps only the
 * text before the first occurrence of the salt. A null input, bad Base64, a cipher error or a
 * missing salt all make decryptValue return an empty string.
 */
package auth

import android.annotation.SuppressLint
import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import timber.log.Timber

/**
 * Decrypt values stored by previous AuthTokenStore so it can be migrated
 */
@SuppressLint("GetInstance")
class DesDecryptor(private val key: String, private val salt: String) {
    private val charsetName = "UTF8"
    private val algorithm = "DES"
    /**
     * Public and mutable, so callers can change the Base64 decoding flags before decrypting.
     */
    var base64Flags = Base64.DEFAULT

    fun decryptValue(value: String?): String {
        val decryptedValue = decrypt(key, value)

        if (decryptedValue != null) {
            // If the salt is missing, indexOf gives -1 and an empty string is returned.
            val saltPosition = decryptedValue.indexOf(salt)
            if (saltPosition < 0) return ""
            // For example, a decrypted "abcSALTx" with salt "SALT" gives "abc".
            val obvious = decryptedValue.substring(0, saltPosition)
            return obvious
        }

        return ""
    }

    fun decrypt(key: String?, value: String?): String? {
        var text: String? = null
        if (key != null && value != null) {
            try {
                val mCipher = Base64.decode(value, base64Flags)
                val charset = Charset.forName(charsetName)
                val mKey = key.toByteArray(charset)
                // DESKeySpec uses the first 8 key bytes and throws for shorter keys; that
                // exception is caught below.
                val dks = DESKeySpec(mKey)
                val skf = SecretKeyFactory.getInstance(algorithm)
                val cipherKey: SecretKey = skf.generateSecret(dks)
                // The bare "DES" name leaves the mode and padding to the provider's defaults.
                val cipher = Cipher.getInstance(algorithm)
                cipher.init(Cipher.DECRYPT_MODE, cipherKey)
                val secretText = cipher.doFinal(mCipher)
                // Decodes the bytes with the platform default charset, not charsetName.
                text = String(secretText)
            } catch (e: Exception) {
                Timber.e(e, "decrypt failed")
            }
        }
        return text
    }
}
