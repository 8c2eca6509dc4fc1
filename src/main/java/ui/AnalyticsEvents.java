/*
 * Builds analytics events for notifications, feeds, folders, search and video playback and hands
 * them to the injected AnalyticsRepository through one of three calls. Most methods fill a HashMap
 * of string metadata, wrap it in an EventDto with the current time in milliseconds and the event
 * type's value, and send it either with sendEvent, which carries a request id, or with
 * sendEventWithoutId. The video methods skip EventDto and pass the EventType, the post id as a
 * string and the map straight to sendAnalyticsEvent. Both EventDto paths also send the fixed
 * string "27345" and the device's Build.VERSION.SDK_INT as strings. The class keeps no state
 * besides the repository and the platform label.
 */
package ui;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository;
import uk.co.valroro.disciple.core.repository.analytics.model.EventType;
import uk.co.valroro.disciple.core.service.analytics.dto.EventDto;

public class AnalyticsEvents {

    /**
     * Every send goes through this repository; the constructor stores it as given, with no null
     * check.
     */
    public final AnalyticsRepository repository;

    /**
     * Only the three video methods use this, written under metadata[event_source].
     */
    public final String platform = "Android";

    /**
     * Feed kinds paired with their labels; getLabel(GROUP) returns "group", and a null argument
     * throws NullPointerException.
     */
    public enum FeedType2 {
        ACTIVITY_FEED("activity-feed"),
        GROUP("group");

        private final String value;

        FeedType2(String s) {
            value = s;
        }

        public static String getLabel(FeedType2 t) {
            return t.value;
        }
    }

    /**
     * Where a feed event happened; getLabel(SEE_ALL) returns "see-all", and, as with
     * FeedType2.getLabel, null throws NullPointerException.
     */
    public enum FeedLocation {
        FEED("feed"),
        MORE_INFO("more-info"),
        SEE_ALL("see-all");

        private final String value;

        FeedLocation(String s) {
            value = s;
        }

        public static String getLabel(FeedLocation t) {
            return t.value;
        }
    }

    public enum MediaType2 {
        None,
        GIF,
        Meme,
        Photo,
        Video,
        Sticker
    }

    public AnalyticsEvents(AnalyticsRepository analyticsRepository) {
        this.repository = analyticsRepository;
    }

    /**
     * The status is stored as the string "true" or "false". Unlike the prompt methods, the caller
     * passes no request id here, so each call gets a new random UUID.
     */
    public void trackNotificationSettingsChanged(boolean status){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("key", "android");
        metadata.put("status", status ? Boolean.toString(true): Boolean.toString(false));

        // Every EventDto built in this class gets an empty string as its first argument.
        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.NOTIFICATIONNS_SETTINGS_CHANGED.getValue());
        sendEvent(UUID.randomUUID().toString(), e);
    }

    public void trackNotificationSettingsOpened(){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("key", "android");

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.NOTIFICATIONNS_SETTINGS_OPENED.getValue());
        sendEvent(UUID.randomUUID().toString(), e);
    }

    public void trackListGroupAdminAvatarClick(FeedType2 feedType2, FeedLocation feedLocation) {
        trackFeedEvent(EventType.LIST_GROUP_ADMIN_AVATAR_CLICK, feedType2, feedLocation);
    }

    public void trackListGroupAdminViewAllClick(FeedType2 feedType2, FeedLocation feedLocation) {
        trackFeedEvent(EventType.LIST_GROUP_ADMIN_VIEW_ALL_CLICK, feedType2, feedLocation);
    }

    public void trackListNewMembersAvatarClick(FeedType2 feedType2, FeedLocation feedLocation) {
        trackFeedEvent(EventType.LIST_NEW_MEMBERS_AVATAR_CLICK, feedType2, feedLocation);
    }

    /**
     * Shared by the four list-click methods. For example, GROUP with SEE_ALL yields
     * feed_type=group, type=android and location=see-all. The event is sent without a request id.
     * A null feedType2 or feedLocation throws in getLabel before anything is sent.
     */
    public final void trackFeedEvent(EventType eventType, FeedType2 feedType2, FeedLocation feedLocation) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("feed_type", FeedType2.getLabel(feedType2));
        metadata.put("type", "android");
        metadata.put("location", FeedLocation.getLabel(feedLocation));
        EventDto event = new EventDto("", metadata, System.currentTimeMillis(), eventType.getValue());
        repository.sendEventWithoutId(event, Integer.toString(27345), Integer.toString(Build.VERSION.SDK_INT));
    }

    public void trackListNewMembersViewAllClick(FeedType2 feedType2, FeedLocation feedLocation) {
        trackFeedEvent(EventType.LIST_NEW_MEMBERS_VIEW_ALL_CLICK, feedType2, feedLocation);
    }

    /**
     * Common exit for the request-id path: it adds the fixed "27345" string and the running SDK
     * level, for example "33" on an API 33 device, then delegates to the repository.
     */
    public final void sendEvent(String requestId, EventDto event) {
        repository.sendEvent(requestId, event, Integer.toString(27345), Integer.toString(Build.VERSION.SDK_INT));
    }

    /**
     * Builds its event inline but sends it the same way as trackFeedEvent, without a request id;
     * folderId is stored as given, and HashMap accepts a null value.
     */
    public void trackFolderView(String folderId) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("folder_id", folderId);

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.FOLDER_VIEW.getValue());

        repository.sendEventWithoutId(e, Integer.toString(27345),
                Integer.toString(Build.VERSION.SDK_INT));
    }

    /**
     * The five prompt methods differ only in event type; each sends a single key=android entry
     * under the caller's requestId.
     */
    public void trackNotificationsPromptAgreed(String requestId){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("key", "android");

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.NOTIFICATIONNS_PROMPT_AGREED.getValue());
        sendEvent(requestId, e);
    }

    public void trackNotificationsPromptEnabled(String requestId){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("key", "android");

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.NOTIFICATIONNS_PROMPT_ENABLED.getValue());
        sendEvent(requestId, e);
    }

    public void trackNotificationsPromptNotEnabled(String requestId){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("key", "android");

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.NOTIFICATIONNS_PROMPT_NOT_ENABLED.getValue());
        sendEvent(requestId, e);
    }

    public void trackNotificationsPromptShown(String requestId){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("key", "android");

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.NOTIFICATIONNS_PROMPT_SHOWN.getValue());
        sendEvent(requestId, e);
    }

    public void trackNotificationsPromptSnoozed(String requestId){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("key", "android");

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.NOTIFICATIONNS_PROMPT_SNOOZED.getValue());
        sendEvent(requestId, e);
    }

    /**
     * Every search event reuses the caller's requestId, and query and id values are stored
     * unchanged.
     */
    public void trackSearchArticleClick(String requestId, String articleId, String query){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("article_id", articleId);
        metadata.put("query", query);

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.SEARCH_ARTICLE_CLICK.getValue());
        sendEvent(requestId, e);
    }

    public void trackSearchArticleViewAll(String requestId, String query, String location){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("article_id", location);
        metadata.put("query", query);

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.SEARCH_ARTICLE_VIEW_ALL.getValue());
        sendEvent(requestId, e);
    }

    public void trackSearchHashtagClick(String requestId, String query, String hashtag){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("query", query);
        metadata.put("hashtag", hashtag);

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.SEARCH_HASHTAG_CLICK.getValue());
        sendEvent(requestId, e);
    }

    public void trackSearchMemberClick(String requestId, String userId, String query){
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("user_id", userId);
        metadata.put("query", query);

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.SEARCH_MEMBER_CLICK.getValue());
        sendEvent(requestId, e);
    }

    public void trackSearchMemberViewAll(String requestId, String query, String location){

        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("user_id", location);
        metadata.put("query", query);

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.SEARCH_MEMBER_VIEW_ALL.getValue());
        sendEvent(requestId, e);
    }

    /**
     * Sends an empty metadata map rather than null.
     */
    public void trackSearchOpen(String requestId){
        HashMap<String, String> metadata = new HashMap<>();

        EventDto e = new EventDto("", metadata, System.currentTimeMillis(), EventType.SEARCH_OPEN.getValue());
        sendEvent(requestId, e);
    }

    /**
     * Video events use bracketed metadata[...] keys and pass the EventType itself, not its value,
     * to sendAnalyticsEvent.
     */
    public void trackVideoPlayFinish(Long postId, long videoId, long intendedVideoId, boolean isPreroll) {

        Map<String, String> metaData = new HashMap<>();

        // postId is a boxed Long, so this comparison unboxes it and a null throws
        // NullPointerException. A negative id such as -1 is left out of the map, yet "-1" is still
        // passed as the repository's id argument.
        if (postId >= 0)
            metaData.put("metadata[post_id]", String.valueOf(postId));

        metaData.put("metadata[video_id]", String.valueOf(videoId));
        metaData.put("metadata[intended_video_id]", String.valueOf(intendedVideoId));
        metaData.put("metadata[preroll]", String.valueOf(isPreroll));
        metaData.put("metadata[event_source]", platform);

        repository.sendAnalyticsEvent(EventType.VIDEO_PLAY_FINISH, String.valueOf(postId), metaData);

    }

    /**
     * Builds the same map as trackVideoPlayFinish; only the event type differs.
     */
    public void trackVideoPlayStart(Long postId, long videoId, long intendedVideoId, boolean isPreroll) {

        Map<String, String> metaData = new HashMap<>();

        if (postId >= 0)
            metaData.put("metadata[post_id]", String.valueOf(postId));

        metaData.put("metadata[video_id]", String.valueOf(videoId));
        metaData.put("metadata[intended_video_id]", String.valueOf(intendedVideoId));
        metaData.put("metadata[preroll]", String.valueOf(isPreroll));
        metaData.put("metadata[event_source]", platform);

        repository.sendAnalyticsEvent(EventType.VIDEO_PLAY_START, String.valueOf(postId), metaData);

    }

    public void trackVideoPlayAbort(Long postId, long videoId, long intendedVideoId, boolean isPreroll, long lastPlayedTime) {

        Map<String, String> metaData = new HashMap<>();

        if (postId >= 0)
            metaData.put("metadata[post_id]", String.valueOf(postId));

        metaData.put("metadata[video_id]", String.valueOf(videoId));
        metaData.put("metadata[intended_video_id]", String.valueOf(intendedVideoId));
        metaData.put("metadata[preroll]", String.valueOf(isPreroll));
        metaData.put("metadata[event_source]", platform);
        // Only the abort event carries this extra entry, for example 12500 becomes "12500".
        metaData.put("metadata[abort_time]", String.valueOf(lastPlayedTime));

        repository.sendAnalyticsEvent(EventType.VIDEO_PLAY_ABORT, String.valueOf(postId), metaData);
    }
}
