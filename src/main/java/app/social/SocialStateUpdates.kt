package app.social

// Returns a new state with the given fields replaced and the rest taken from this one.
fun SocialState.update(
    commentVisible: Boolean = this.commentVisible,
    commentEnabled: Boolean = this.commentEnabled,
    commentCount: Long = this.commentCount,
    shareProgressVisible: Boolean = this.shareProgressVisible,
    shareEnabled: Boolean = this.shareEnabled,
    likeProgressVisible: Boolean = this.likeProgressVisible,
    likeEnabled: Boolean = this.likeEnabled,
    liked: Boolean = this.liked,
    likeCount: Long = this.likeCount,
): SocialState = SocialState(
    commentVisible,
    commentEnabled,
    commentCount,
    shareProgressVisible,
    shareEnabled,
    likeProgressVisible,
    likeEnabled,
    liked,
    likeCount
)
