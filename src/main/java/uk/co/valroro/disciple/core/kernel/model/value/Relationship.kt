/*
 * Maps the API's relationship strings to enum constants.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class Relationship ( val value: String){
    SELF("self"),
    FRIEND("friend"),
    OUTGOING_FRIEND_REQUEST("outgoing_friend_request"),
    INCOMING_FRIEND_REQUEST("incoming_friend_request"),
    NO_RELATION("no_relation");

    companion object {
        fun getByName(name: String?): Relationship {
            // A null or unknown name matches no value and falls back to SELF.
            return values().filter { it.value == name }.getOrElse(0) { SELF }
        }
    }
}
