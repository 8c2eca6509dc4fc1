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
            // Writes the cursor drawable field on the editor object; its name and type differ before P.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                with(editor.javaClass.getDeclaredField("mDrawableForCursor")) {
                    isAccessible = true
                    set(editor, drawable)
                }
            } else {
                with(editor.javaClass.getDeclaredField("mCursorDrawable")) {
                    isAccessible = true
                    set(editor, arrayOf(drawable, drawable))
                }
            }
        }
    } catch (t: Throwable) {
        // Any failure, including a missing field on some OS builds, is logged and leaves the
        // cursor unchanged.
        Timber.e(t, "setCursorDrawable error")
    }
}
