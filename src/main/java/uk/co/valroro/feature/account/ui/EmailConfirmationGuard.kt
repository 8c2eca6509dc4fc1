/*
 * Gates actions on a confirmed email. Each helper reads the checker through an application entry
 * point. When the email is not confirmed it shows the confirmation dialog, then returns the result
 * so the caller can stop.
 */
package uk.co.valroro.feature.account.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import dagger.hilt.EntryPoints

// Shows the confirmation dialog when the check fails and returns the check's result.
fun checkEmailConfirmed(context: Context, fragmentManager: FragmentManager): Boolean {
  val dependencies = EntryPoints.get(
    context.applicationContext,
    EmailConfirmationFragment.EmailConfirmationDependencies::class.java
  )

  val isConfirmed = dependencies.getCheckConfirmedEmail().isEmailConfirmed()

  if (!isConfirmed) {
    EmailConfirmationFragment.EmailConfirmationDialog().show(fragmentManager, "EmailConfirmationFragment")
  }
  return isConfirmed
}

/**
 * Hosts the dialog in the child fragment manager, tying it to this fragment.
 */
fun Fragment.checkEmailConfirmedInFragment(): Boolean {
  val context = requireContext()
  val fragmentManager = childFragmentManager
  return checkEmailConfirmed(context, fragmentManager)

}

/**
 * Hosts the dialog in the activity's support fragment manager.
 */
fun FragmentActivity.checkEmailConfirmedInActivity(): Boolean {
  val context = this
  val fragmentManager = supportFragmentManager
  return checkEmailConfirmed(context, fragmentManager)
}
