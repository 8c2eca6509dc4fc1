/*
 * Routes a user's live updates and push messages into relays that subscribers observe.
 * registerForUserUpdates builds a channel name from the PubNub prefix and the startup response's
 * updates channel, subscribes to it, and sends every incoming message through onPubNubMessage.
 * onPubNubMessage reads each JSON message's "type" and publishes either notification counts or a
 * converted conversation message. onGcmMessage forwards push deep links to their own relay.
 * resetUnreadPostCountsForWall edits the cached counts and republishes them, so it works only
 * after userNotificationCount has been assigned.
 */
package uk.co.valroro.disciple.core.repository.account

import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable
import com.google.gson.JsonObject
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.kernel.logger.captureException
import uk.co.valroro.disciple.core.repository.account.converters.AccountConverter
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNewMessageNotificationResponse
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNotifications
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNotificationsResponse
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.repository.startup.StartupRepository
import uk.co.valroro.disciple.core.service.messaging.MessagingService2
import com.google.gson.Gson

class AccountNotificationsRepositoryImpl(
    private val messagingService: MessagingService2,
    private val gson: Gson,
    private val appRepository: AppRepository,
    private val startupRepository: StartupRepository,
) : AccountNotificationsRepository {
    private companion object {
        private const val TAG = "AccountNotificationsRepositoryImpl"

        private const val TYPE_NOTIFICATION = "notification_counts"
        private const val TYPE_MESSAGE = "message"
    }

    /**
     * Stays null until registerForUserUpdates finds an updates channel. While it is null,
     * onPubNubMessage drops every message and unregisterFromUpdates does nothing.
     */
    var channelName: String? = null

    /**
     * onPubNubMessage publishes counts without storing them here, so only outside assignment or
     * resetUnreadPostCountsForWall sets this.
     */
    override var userNotificationCount: UserNotifications? = null
    /**
     * PublishRelay replays nothing, so a subscriber sees only values accepted after it subscribes.
     * A relay never terminates with an error.
     */
    private var notificationsSubject: PublishRelay<UserNotifications> = PublishRelay.create()
    private var newMessageSubject: PublishRelay<ConversationMessage> = PublishRelay.create()
    private var pnMessage: PublishRelay<DeepLinkArguments> = PublishRelay.create()

    override fun isAttachedToView(): Boolean {
        return pnMessage.hasObservers()
    }

    override fun newMessage(): PublishRelay<ConversationMessage> {
        return newMessageSubject
    }

    override fun onGcmMessage(args: DeepLinkArguments) {
        pnMessage.accept(args)
    }

    /**
     * Messages from other channels are dropped. A message without a string "type" field throws
     * here; the subscription in registerForUserUpdates catches and reports that exception.
     */
    fun onPubNubMessage(channel: String, msg: String) {
        if (channel != channelName) return
        val obj = gson.fromJson(msg, JsonObject::class.java)
        when (obj.get("type").asString) {
            TYPE_NOTIFICATION -> {
                // This parses the JsonObject tree that was already read, so the raw string is not
                // parsed a second time.
                val response = gson.fromJson(obj, UserNotificationsResponse::class.java)
                notificationsSubject.accept(response.`object`)
            }
            TYPE_MESSAGE -> {
                val response = gson.fromJson(obj, UserNewMessageNotificationResponse::class.java)
                val message = AccountConverter.convertMessage(response.`object`)
                newMessageSubject.accept(message)
            }
            else -> {
                // Ignore
            }
        }
    }

    override fun userNotifications(): PublishRelay<UserNotifications> {
        return notificationsSubject
    }

    override fun pnMessage(): PublishRelay<DeepLinkArguments> {
        return pnMessage
    }

    private val bag = CompositeDisposable()
    override fun registerForUserUpdates() {
        val prefix = appRepository.appPubNub().pubnubPrefix
        // Without a startup response or an updatesChannel, the method returns before anything
        // changes, and the earlier channel and subscription stay in place.
        val channelSuffix = (if (startupRepository.latestStartupResponse() != null) {
            startupRepository.latestStartupResponse()!!.updatesChannel
        } else {
            null
        }) ?: return
        // For example, prefix "p_" and updatesChannel "u42" give the channel "p_u42".
        channelName = prefix + channelSuffix

        messagingService.subscribeToChannel(channelName!!)
        // This disposes the previous onMessage subscription, so registering again doesn't deliver
        // each message twice.
        bag.clear()
        // onMessage emits (channel, message) pairs for every channel. The filtering happens in
        // onPubNubMessage.
        messagingService.onMessage()
            .subscribeBy(onError = { throwable ->
                AccountNotificationsRepositoryImpl::class.captureException(throwable, "$TAG#registerForUserUpdates")
            }, onNext = { (channel, message) ->
                try {
                    onPubNubMessage(channel, message)
                } catch (e: Exception) {
                    AccountNotificationsRepositoryImpl::class.captureException(e, "$TAG#onPubNubMessage")
                }
            })
            .addTo(bag)
    }


    override fun resetUnreadPostCountsForWall(wallId: String?) {
        // The method does nothing when wallId is null or no counts are cached.
        wallId ?: return
        userNotificationCount?.let { notificationCount ->
            val unreadCountMap = mutableMapOf<String, Int>().apply {
                putAll(notificationCount.unreadPostsCounts ?: emptyMap<String, Int>())
                put(wallId, 0)
            }
            // The other counts are copied unchanged; totalNotificationsCount is not recalculated.
            val notifications = UserNotifications(
                unreadMessagesCount = notificationCount.unreadMessagesCount,
                friendRequestsCount = notificationCount.friendRequestsCount,
                unreadPostsCount = unreadCountMap.map { it.value }.sum(),
                unreadPostsCounts = unreadCountMap,
                newActivitiesCount = notificationCount.newActivitiesCount,
                totalNotificationsCount = notificationCount.totalNotificationsCount,
                calculatedAt = notificationCount.calculatedAt
            )
            // The cache is stored before publishing, so subscribers that read
            // userNotificationCount see the new value.
            userNotificationCount = notifications
            notificationsSubject.accept(notifications)
        }
    }

    /**
     * channelName and the onMessage subscription remain. A later registerForUserUpdates clears and
     * replaces the subscription.
     */
    override fun unregisterFromUpdates() {
        channelName?.let {
            messagingService.unsubscribeFromChannel(it)
        }
    }
}
