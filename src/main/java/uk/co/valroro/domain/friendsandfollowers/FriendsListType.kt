/*
 * FOLLOWERS is page 0 and FOLLOWING page 1, so reordering the constants swaps the pages.
 */
package uk.co.valroro.domain.friendsandfollowers

/**
 * The two lists of the friends pager; the ordinal is the pager's page index.
 */
enum class FriendsListType {
    FOLLOWERS,
    FOLLOWING
}
