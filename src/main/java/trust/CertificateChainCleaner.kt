/*
 * Declares how a certificate chain is cleaned for a hostname, which may fail with
 * SSLPeerUnverifiedException. cleanerFor leaves building the concrete cleaner for a trust manager
 * to Platform.get().
 */
package trust

import platform.Platform
import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

abstract class CertificateChainCleaner {

    @Throws(SSLPeerUnverifiedException::class)
    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {

        fun cleanerFor(trustManager: X509TrustManager): CertificateChainCleaner {
            return Platform.get().buildCertificateChainCleaner(trustManager)
        }
    }
}
