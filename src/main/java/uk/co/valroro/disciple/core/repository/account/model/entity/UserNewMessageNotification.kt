/*
 * Carries a new-message notification's ids, text, send time and author DTO.
 * AccountConverter.convertMessage turns it into a ConversationMessage and converts the author
 * through convertFriend.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.conversation.dto.FriendDto

data class UserNewMessageNotification(val id: String,
                                      val conversationId: String,
                                      val content: String,
                                      val sentAt: DateTime,
                                      val author: FriendDto)
