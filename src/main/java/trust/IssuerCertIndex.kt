/*
 * Indexes CA certificates by subject name to find a certificate's issuer. A lookup takes the
 * certificate's issuer name and returns the first candidate whose public key verifies its
 * signature, or null if none does. Two indexes are equal when their maps are equal.
 */
package trust

import java.security.cert.X509Certificate
import okhttp3.internal.tls.TrustRootIndex
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal

class IssuerCertIndex(vararg caCerts: X509Certificate) : TrustRootIndex {

    val certsByIssuer: Map<X500Principal, Set<X509Certificate>>

    init {
        certsByIssuer = caCerts.fold(LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()) { map, cert ->
            map.getOrPut(cert.subjectX500Principal, { LinkedHashSet() }).add(cert)
            map
        }
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal

        return certsByIssuer[issuer]?.firstOrNull { it ->
            try {
                cert.verify(it.publicKey)
                true
            } catch (ignored: Exception) {
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        return other is IssuerCertIndex && other.certsByIssuer == certsByIssuer
    }

    override fun hashCode(): Int {
        return certsByIssuer.hashCode()
    }
}
