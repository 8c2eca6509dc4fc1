package app.onboarding

import android.content.Context

interface PlayerFactory {

    /**
     * Both hooks default to no-ops, so callers can override only the data source or only the
     * builder settings.
     */
    fun createPlayer(
        context: Context,
        onDataSourceFactory: (q1.f_2.a_2) -> q1.f_2.a_2 = { it },
        configure: t1.n_2.b_2.() -> Unit = {},
    ): t1.n_2
}
