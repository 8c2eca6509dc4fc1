/*
 * Pairs a type string with a notification; backticks allow the keyword name object.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class UserNewMessageNotificationResponse(val type: String,
                                              val `object`: UserNewMessageNotification)
