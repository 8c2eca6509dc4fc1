/*
 * Wraps each activity's base context, first with getLocalizedContext and then with createContext,
 * before the framework attaches it.
 */
package app.injection

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import locale.getLocalizedContext
import app.theme.createContext

open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(
        newBase: Context,
    ) {
        super.attachBaseContext(createContext(getLocalizedContext(newBase)))
    }
}
