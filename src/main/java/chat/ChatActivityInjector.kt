/*
 * Gives BaseActivity's injection a typed entry point on its component.
 */
package chat

import app.chat.BaseActivity

/** Implemented by the activity's component: fills a live-stream screen's fields. */
interface ChatActivityInjector {
    fun inject(activity: BaseActivity)
}
