/*
 * Fetches the input method service, cast unchecked to InputMethodManager.
 */
package input

import android.content.Context
import android.view.inputmethod.InputMethodManager

fun Context.managerFor(): InputMethodManager =
    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
