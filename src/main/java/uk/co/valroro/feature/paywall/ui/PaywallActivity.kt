/*
 * Hosts the subscription purchase flow and turns its outcome into an activity result for a caller
 * that launched it through PaywallContract. The contract packs the requested subscription ids into
 * the intent, and onCreate hands them to ManageSubscriptionsFragment. The activity then listens to
 * PaywallViewModel for loading and purchase outcomes. A purchase error or an acknowledged token is
 * written into a RESULT_OK intent, which parseResult reads back as a Success, Error or Canceled
 * navigation result.
 */
package uk.co.valroro.feature.paywall.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.bold
import app.billing.PurchasedItem
import app.theme.createContext
import dagger.hilt.android.AndroidEntryPoint
import dialog.createDialog
import javax.inject.Inject
import javax.inject.Provider
import locale.getLocalizedContext
import paywall.ManageSubscriptionsFragment
import paywall.PaywallFragment
import paywall.PaywallNavigation
import paywall.PaywallViewModel
import paywall.viewModelFactory
import uk.co.valroro.cvgnation.R

abstract class PaywallActivity : AppCompatActivity() {

    companion object {

        /**
         * These extra keys are shared by PaywallContract and the activity, so the intent written
         * on one side is only readable on the other through these same constants.
         */
        private const val KEY_ARG_SUBSCRIPTIONS = "KEY_ARG_SUBSCRIPTIONS"
        private const val KEY_PURCHASE_TOKEN = "PURCHASE_TOKEN"
        private const val KEY_ERROR_MESSAGE = "ERROR_MESSAGE"
    }

    @Inject
    lateinit var paywallViewModelProvider: Provider<PaywallViewModel>

    override fun attachBaseContext(newBase: Context) {
        // The incoming context is wrapped by getLocalizedContext first and createContext second,
        // so the activity's resources come from the result of both wrappers.
        super.attachBaseContext(createContext(getLocalizedContext(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paywall_activity)
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // ManageSubscriptionsFragment itself and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val arraySubs = intent.getStringArrayExtra(KEY_ARG_SUBSCRIPTIONS)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, ManageSubscriptionsFragment.newInstance(arraySubs))
                .commit()
        }
        // The factory comes from the injected Provider, so the injection graph builds the view
        // model while viewModels keeps one instance across configuration changes.
        val paywallViewModel by viewModels<PaywallViewModel> { paywallViewModelProvider.viewModelFactory() }
        // Any loading emission resets the result to RESULT_CANCELED, so leaving the screen
        // mid-purchase reports Canceled unless a later outcome overwrites it.
        paywallViewModel.purchaseLoadingLive.observe(this) {
            setResult(Activity.RESULT_CANCELED)
        }
        // An error sets RESULT_OK with only a message and does not finish the activity, so
        // parseResult later turns the missing token into an Error result.
        paywallViewModel.purchaseResultsLive.observe(this) { result ->
            // First report error if present
            result.exceptionOrNull()?.let { exception ->
                val errorIntent = Intent()
                errorIntent.putExtra(KEY_ERROR_MESSAGE, exception.message)
                setResult(Activity.RESULT_OK, errorIntent)
            }
            // Then handle result if present
            result.getOrNull()?.let { purchasedItem ->
                when (purchasedItem.status) {
                    PurchasedItem.PurchaseStatus.GOOGLE_PURCHASED -> {
                        // isCancelable is false, so back presses and outside touches cannot
                        // dismiss this sheet while the purchase is only at the purchased stage.
                        PaywallFragment.Base().apply { isCancelable = false }.show(supportFragmentManager, null)
                    }
                    PurchasedItem.PurchaseStatus.GOOGLE_ACKNOWLEDGED -> {
                        // Only an acknowledged purchase reaches the dialog that finishes with its
                        // token, and the item title fills the message.
                        showErrorDialog(purchasedItem.purchase.purchaseToken, purchasedItem.item.title)
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun finishWithToken(purchaseToken: String) {
        val resultIntent = Intent()
        resultIntent.putExtra(KEY_PURCHASE_TOKEN, purchaseToken)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Both the retry button and any dismissal call finishWithToken with the same token, so every
     * way out of this dialog returns that token to the caller.
     */
    private fun showErrorDialog(purchaseToken: String, message: String?) {
        createDialog {
            val text = SpannableStringBuilder().bold {
                append(getString(R.string.error_message_format, message))
            }
            it.setMessage(text)
            it.setRetryText(getString(R.string.positive_button_text))
            it.setButtonText(getString(R.string.negative_button_text))
            it.onRetryClick { finishWithToken(purchaseToken) }
            it.onDialogCreated { dialog -> dialog.setOnDismissListener { finishWithToken(purchaseToken) } }
        }.show()
    }

    /** Concrete activity started by [PaywallContract]. */
    @AndroidEntryPoint
    class EntryPoint : PaywallActivityBase()

    class PaywallContract : ActivityResultContract<Set<String>, PaywallNavigation.Result>() {

        override fun createIntent(context: Context, input: Set<String>): Intent {
            // The set becomes a String array because intent extras take arrays, not Kotlin sets,
            // and the array order follows the set's iteration order.
            return Intent(context, EntryPoint::class.java).apply { putExtra(KEY_ARG_SUBSCRIPTIONS, input.toTypedArray()) }
        }

        /**
         * A token takes priority over an error: with token "abc" and message "x" the result is
         * Success("abc"). Blank values count as absent, and any code other than RESULT_OK, such as
         * after a back press, gives Canceled.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): PaywallNavigation.Result {
            return if (resultCode == Activity.RESULT_OK) {
                val success = intent?.getStringExtra(KEY_PURCHASE_TOKEN)
                    ?.takeIf { it.isNotBlank() }
                    ?.let { PaywallNavigation.Result.Success(it) }
                val error = intent?.getStringExtra(KEY_ERROR_MESSAGE)
                    ?.takeIf { it.isNotBlank() }
                    ?.let { PaywallNavigation.Result.Error(it) }
                // RESULT_OK with neither a non-blank token nor a non-blank message, for example an
                // intent with no extras, throws IllegalStateException.
                success ?: error ?: throw IllegalStateException("Completed purchase should has either token or an error")
            } else {
                PaywallNavigation.Result.Canceled
            }
        }
    }
}
