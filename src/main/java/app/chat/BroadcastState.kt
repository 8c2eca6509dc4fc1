package app.chat

import android.widget.TextView

/** The broadcast screen's standby state: the view that counts down the wait before the artist may go live. */
class BroadcastState(val waitingPeriod: TextView)
