/*
 * Holds no data: each constant only names one share target.
 */
package share

/** Where a post's link is shared: to Facebook, to Twitter, or through the system's share sheet. */
enum class ShareType {
    FACEBOOK, TWITTER, ALL
}
