// Stand-in for Bambuser's Broadcaster SDK connection errors (com.bambuser.broadcaster.ConnectionError), which
// is not served here.
package com.bambuser.broadcaster

enum class ConnectionError {
    CONNECTION_LOST,
    CONNECTION_FAILED,
    BROADCAST_REFUSED
}
