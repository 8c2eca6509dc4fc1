// Stand-in for Bambuser's Broadcaster SDK broadcast states (com.bambuser.broadcaster.BroadcastStatus), which
// is not served here.
package com.bambuser.broadcaster

enum class BroadcastStatus {
    IDLE,
    STARTING,
    CAPTURING,
    RECONNECTING,
    FINISHING
}
