// Stand-in for Firebase Cloud Messaging's delivery, which Google's servers and Google Play services do on a
// real device: a message sent to this device's push token (FirebaseMessaging's) is handed to the app's
// receiver as the broadcast Play services sends, the message's data keys as string extras; a message
// to any other token (one deleted at logout, another device's) reaches nothing.
package stubs.fcm

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID

object PushDelivery {

    const val ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE"
    /** The permission the app's receiver asks of the broadcast's sender, which Play services holds. */
    const val PERMISSION_SEND = "com.google.android.c2dm.permission.SEND"

    /** Sends [data] (with its options, such as "collapse_key") to [token]; true when the token is this device's and the message was handed to the app. */
    fun send(context: Context, token: String, data: Map<String, String>): Boolean {
        // FCM's send API would reject such a token as unregistered.
        if (token != FirebaseMessaging.getInstance().token) return false
        // FCM puts the sender's project number or a topic in "from"; here it is fixed.
        val intent = Intent(ACTION_RECEIVE).setPackage(context.packageName)
            .putExtra("from", "stand-in")
            .putExtra("google.message_id", "0:${UUID.randomUUID()}")
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        context.sendBroadcast(intent)
        return true
    }
}
