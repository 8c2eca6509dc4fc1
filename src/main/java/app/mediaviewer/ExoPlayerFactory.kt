package app.mediaviewer

import android.content.Context
import c2.q_2
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import q1.f_2
import q1.k_2
import q1.l_2
import t1.n_2

class ExoPlayerFactory : PlayerFactory {

    override fun createPlayer(
        context: Context,
        configurePlayer: (n_2) -> Unit,
        onPrepare: (n_2) -> Unit
    ): n_2 {
        val player =
            n_2.b_2(context)
                .l(
                    q_2(context)
                        .l(createMediaSourceFactory(context))
                )
                .f()
        // configurePlayer always runs before onPrepare, both on the same built player that is then
        // returned.
        configurePlayer(player)
        onPrepare(player)
        return player
    }

    // Installs a process-wide cookie handler before building the data source factory.
    fun createMediaSourceFactory(context: Context): f_2.a_2 {
        val CookieManager = CookieManager()
        // Every call installs a fresh, empty manager, so cookies kept by an earlier player are
        // dropped; only cookies matching the sending server are accepted.
        CookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        CookieHandler.setDefault(CookieManager)
        return k_2.a_2(context, l_2.b_2())
    }

}
