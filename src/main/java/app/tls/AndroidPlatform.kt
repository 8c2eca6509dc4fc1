/*
 * Android subclass of j_2 that hands per-socket work to the first provider whose b accepts the
 * socket: e for setup and g for reading back. Providers failing k_2.a are dropped once, at
 * construction. Trust managers go through dh.b_2.d.a first and fall back to super. Cleartext
 * checks defer to NetworkSecurityPolicy.
 */
package app.tls

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import app.tls.j_2
import dh.k_2
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import tg.a0_2

class AndroidPlatform : j_2() {

    /**
     * List order sets priority, since find returns the earliest match.
     */
    private val providers = listOf(
            dh.a_2.a.a(),
            dh.j_2(dh.f_2.f.d()),
            dh.j_2(dh.i_2.a.a()),
            dh.j_2(dh.g_2.a.a())
    ).filter(k_2::a)

    override fun c(trustManager: X509TrustManager) =
            dh.b_2.d.a(trustManager)
                    ?: super.c(trustManager)

    /**
     * With no matching provider, e does nothing and g returns null.
     */
    override fun e(sslSocket: SSLSocket, hostname: String?, protocols: List<a0_2>) {
        providers
                .find { it.b(sslSocket) }
                ?.d(sslSocket, hostname, protocols)
    }

    override fun g(sslSocket: SSLSocket) =
            providers
                    .find { provider -> provider.b(sslSocket) }
                    ?.c(sslSocket)

    @SuppressLint("NewApi")
    override fun i(hostname: String): Boolean =
            NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)

    companion object {

        // Computed once when the companion initializes; buildPlatform returns null unless both
        // conditions hold.
        private val isSdkSupported = j_2.a.h() && Build.VERSION.SDK_INT >= 29

        val isAvailable: Boolean
            get() = isSdkSupported

        fun buildPlatform(): j_2? = if (isAvailable) AndroidPlatform() else null
    }
}
