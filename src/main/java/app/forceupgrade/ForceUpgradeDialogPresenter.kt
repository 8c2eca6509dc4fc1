/*
 * Shows the upgrade prompt when the version checker asks for one and sends the user to the new
 * build. A soft upgrade can be skipped. A hard one cannot be dismissed by back press or an outside
 * touch, and refusing it finishes the activity and those below it in its task. A version string
 * that cannot be parsed shows an error dialog instead.
 */
package app.forceupgrade

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import browser.showResultToast
import browser.UrlLauncher
import dialog.create
import app.versioning.ForceUpgradeType
import app.versioning.VersionFormatException
import uk.co.valroro.cvgnation.R
import uk.co.valroro.lib.dialog.ThemedDialog

class ForceUpgradeDialogPresenter(
    private val activity: FragmentActivity,
    private val urlNavAction: UrlLauncher,
    private val forceUpgradeFactory: ForceUpgradeType.ForceUpgradeChecker
) {

    /**
     * Returns null when the checker reports no upgrade; onSkip runs when the user skips a soft
     * upgrade or acknowledges the version error.
     */
    fun showForceUpgradeDialog(onSkip: () -> Unit): ThemedDialog? {
        return try {
            forceUpgradeFactory.evaluate()?.let { forceUpgrade ->
                createUpgradeDialog(forceUpgrade, onSkip)
            }
        } catch (forceUpgradeException: VersionFormatException) {
            // An unparsable version still yields a dialog, and its OK button lets the app go on as
            // if the upgrade were skipped.
            activity.create { builder ->
                builder.title(activity.getString(R.string.error_generic))
                builder.message(activity.getString(R.string.incorrect_version, forceUpgradeException.version))
                builder.positiveButton(activity.getString(android.R.string.ok))
                builder.onPositive {
                    onSkip()
                }
            }
        }
    }

    private fun createUpgradeDialog(forceUpgrade: ForceUpgradeType, onSkip: () -> Unit): ThemedDialog {
        // Enterprise builds get the download label; otherwise the store label is shown.
        val upgradeTextButton = when (forceUpgrade.isEnterprise) {
            true -> R.string.download
            else -> R.string.google_play
        }
        // Declared before assignment so the button callbacks built inside create can dismiss this
        // same dialog once it exists.
        lateinit var themedDialog: ThemedDialog

        themedDialog = activity.create { builder ->
            builder.title(activity.getString(R.string.upgrade_title))
            builder.message(activity.getString(R.string.upgrade_message, activity.getString(R.string.app_name)))
            builder.positiveButton(activity.getString(upgradeTextButton))
            builder.onPositive {
                openUpgradeLink(forceUpgrade)
            }
            when {
                forceUpgrade.soft -> {
                    builder.negativeButton(activity.getString(R.string.skip))
                    builder.onNegative {
                        themedDialog.dismissExisting()
                        onSkip.invoke()
                    }
                }
                else -> {
                    // A hard upgrade offers only closing the app.
                    builder.negativeButton(activity.getString(R.string.close_button))
                    builder.onNegative {
                        themedDialog.dismissExisting()
                        activity.finishAffinity()
                    }
                    builder.configure { dialog ->
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                    }
                }
            }
        }

        return themedDialog
    }

    private fun openUpgradeLink(forceUpgrade: ForceUpgradeType) {
        val upgradeUrl = forceUpgrade.enterpriseUrl

        // Non-enterprise builds, and enterprise ones with no URL, go to the store instead.
        if (!forceUpgrade.isEnterprise || upgradeUrl.isNullOrEmpty()) {
            openPlayStore()
            return
        }


        urlNavAction.openUrl(upgradeUrl).showResultToast(
            activity = activity
        )
    }

    fun openPlayStore() {
        val appPackageName = activity.packageName
        // Tries the store app's market URI first; if no activity handles it, the same listing
        // opens as a web page through the URL launcher.
        try {
            val marketIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
            activity.startActivity(marketIntent)
        } catch (anfe: ActivityNotFoundException) {
            urlNavAction.openUrl("https://play.google.com/store/apps/details?id=$appPackageName").showResultToast(
                activity = activity
            )
        }
    }
}
