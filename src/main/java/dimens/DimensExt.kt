/*
 * Extension forms of Dimens.dpToPx for a context or a view.
 */
package dimens

import android.content.Context
import android.view.View

fun Context.dpToPx(dp: Int): Float = Dimens.dpToPx(this, dp)

fun View.dpToPx(dp: Int): Float = Dimens.dpToPx(context, dp)
