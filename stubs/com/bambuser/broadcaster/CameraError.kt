// Stand-in for Bambuser's Broadcaster SDK camera errors (com.bambuser.broadcaster.CameraError), which is not
// served here.
package com.bambuser.broadcaster

enum class CameraError {
    CAMERA_UNAVAILABLE,
    CAMERA_DISCONNECTED
}
