/*
 * Chat message model whose entity id is built from its own fields.
 */
package uk.co.valroro.disciple.core.repository.chat.model

import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId

data class ChatMessage(
        val user: String,
        val message: String,
        val timeToken: Long) : WithEntityId
{

    // Plain concatenation, so user "a", message "b" and timeToken 5 give "ab5", and messages with
    // equal fields get equal ids.
    override val id: String = user + message + timeToken
}
