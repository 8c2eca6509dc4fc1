// Stand-in for Bambuser's Broadcaster SDK player states (com.bambuser.broadcaster.PlayerState), which
// is not served here.
package com.bambuser.broadcaster

enum class PlayerState {
    CONSTRUCTION,
    LOADING,
    BUFFERING,
    PLAYING,
    PAUSED,
    COMPLETED,
    ERROR,
    CLOSED
}
