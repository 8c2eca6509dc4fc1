package app.theme

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.EditText
import android.widget.TextView
import timber.log.Timber

@SuppressLint("DiscouragedPrivateApi")
fun EditText.setCursorDrawable(drawable: Drawable) {
    // textCursorDrawable is the public setter from Q (API 29) onward.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        textCursorDrawable = drawable
        return
    }

    // No public setter on older versions: set the drawable on the internal editor via reflection
    try {
        with(TextView::class.java.getDeclaredField("mEditor")) {
            isAccessible = true
            val editor = get(this@setCursorDrawable)
            // Writes mSelectHandleCenter, the centre selection handle, on the editor object.
            with(editor.javaClass.getDeclaredField("mSelectHandleCenter")) {
                isAccessible = true
                set(editor, drawable)
            }
        }
    } catch (t: Throwable) {
        // Any failure, including a missing field on some OS builds, is logged and leaves the
        // cursor unchanged.
        Timber.e(t, "setCursorDrawable error")
    }
}
