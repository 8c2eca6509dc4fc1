package app.clicks

import android.view.View

/** Runs [action] with the view on each click, replacing any click listener set before. */
infix fun View.binder(action: (View) -> Unit) = setOnClickListener { action(it) }
