package app.onboarding

import android.content.Context
import c2.q_2
import q1.k_2
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

class DefaultPlayerFactory : PlayerFactory {

    override fun createPlayer(
        context: Context,
        onDataSourceFactory: (q1.f_2.a_2) -> q1.f_2.a_2,
        configure: t1.n_2.b_2.() -> Unit,
    ): t1.n_2 = t1.n_2.b_2(context)
        .l(
            q_2(context).l(
                onDataSourceFactory(
                    createCookieDataSourceFactory(context)
                )
            )
        )
        .also(configure)
        .f()

    /**
     * Each call replaces the process-wide default cookie handler, so every request in the process
     * that uses the default handler shares this store.
     */
    fun createCookieDataSourceFactory(context: Context): q1.f_2.a_2 {

        // Installs a process-wide cookie store so HTTP media requests keep the server's cookies
        CookieManager().also { cookieManager ->
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
            CookieHandler.setDefault(cookieManager)
        }

        return k_2.a_2(context, q1.l_2.b_2())
    }
}
