package extensions

import android.graphics.drawable.Drawable
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** Shows [icon] on the button; null clears it. */
fun setIcon(button: FloatingActionButton, icon: Drawable?) = button.setImageDrawable(icon)

/** Runs [action] on each click of [view]. */
fun onClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }
