/*
 * Hosts onboarding in a single container with the id android.R.id.content and starts it with the
 * account or walkthrough fragment chosen by the MODE extra. IntentContract is the launching side:
 * it writes the mode's ordinal into the intent and maps the returned result code to a Result.
 */
package uk.co.valroro.feature.onboarding.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import locale.getLocalizedContext
import app.onboarding.FinishButtonDeeplink
import app.onboarding.OnBoardingWebViewFragment
import app.theme.createContext
import java.util.concurrent.CancellationException

internal abstract class OnBoardingActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Applies getLocalizedContext to the incoming context, then passes that result through
        // createContext before attaching it.
        super.attachBaseContext(createContext(getLocalizedContext(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(
            FragmentContainerView(this).apply {
                id = android.R.id.content
            }
        )

        // On recreation the fragment manager restores its fragments, so adding one only on first
        // creation avoids stacking a second copy.
        if (savedInstanceState == null) {
            val fragment = when (mode) {
                Mode.ACCOUNT -> OnBoardingAccountFragment.EntryFragment()
                Mode.WALKTHROUGH -> OnBoardingWebViewFragment.Default()
            }

            supportFragmentManager
                .beginTransaction()
                .add(
                    android.R.id.content,
                    fragment
                )
                .commit()
        }
    }

    private val mode: Mode
        get() {
            // Missing extras or a missing key give -1 and fail fast. Otherwise the value is an
            // index into Mode.values(), so 1 gives WALKTHROUGH, and an out-of-range number throws.
            val mode = (intent.extras ?: Bundle.EMPTY).getInt("MODE", -1)
            if (mode == -1) {
                throw IllegalStateException("The on boarding can only be be started with MODE extra")
            }

            return Mode.values()[mode]
        }

    internal class EntryPoint : OnBoardingActivityBase()

    internal enum class Mode {
        ACCOUNT,
        WALKTHROUGH
    }

    internal class IntentContract : ActivityResultContract<Mode, Result<String?>>() {

        override fun createIntent(context: Context, input: Mode): Intent {
            return Intent(context, EntryPoint::class.java)
                .apply {
                    putExtra("MODE", input.ordinal)
                }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Result<String?> {
            // Any code other than RESULT_OK, including RESULT_CANCELED, becomes a
            // CancellationException failure. An OK result that comes back without an intent gives
            // success(null).
            return if (resultCode == Activity.RESULT_OK) {
                Result.success(
                    intent?.let {
                        FinishButtonDeeplink.fromIntent(
                            it
                        ).value
                    }
                )
            } else {
                Result.failure(CancellationException())
            }
        }
    }

    internal companion object
}
