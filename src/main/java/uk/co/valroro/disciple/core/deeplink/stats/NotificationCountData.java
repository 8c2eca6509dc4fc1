/*
 * Holds the badge counts from startup and works out the messaging bubble from two of them on each
 * call instead of storing it.
 */
package uk.co.valroro.disciple.core.deeplink.stats;

import uk.co.valroro.disciple.core.deeplink.UnreadPostCounts;

/**
 * Badge counts from the startup payload. The messaging badge covers unread messages and pending
 * friend requests, which share the messages screen.
 */
public class NotificationCountData {
    private int mPendingFriendRequests;
    private int unreadMessages;
    /**
     * Starts as an empty UnreadPostCounts so the getter returns an object even before any setter
     * has run.
     */
    private UnreadPostCounts unreadPostsData = new UnreadPostCounts();

    public int getmPendingFriendRequests() {
        return mPendingFriendRequests;
    }

    public void setmPendingFriendRequests(int pendingFriendRequests) {
        mPendingFriendRequests = pendingFriendRequests;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public UnreadPostCounts getUnreadPostsData() {
        return unreadPostsData;
    }

    public void setUnreadPostsData(UnreadPostCounts unreadPostsData) {
        this.unreadPostsData = unreadPostsData;
    }

    /**
     * A plain int sum, read fresh on every call: 3 unread messages and 2 pending requests give a
     * bubble of 5.
     */
    public int getMessagingBubbleCount() {
        return unreadMessages + mPendingFriendRequests;
    }
}
