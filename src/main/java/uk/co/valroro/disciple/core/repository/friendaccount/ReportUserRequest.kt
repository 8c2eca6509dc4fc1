/*
 * Input to reportUser: the target user, the reason text and a block flag.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

data class ReportUserRequest(val userId: String, val reason: String, val block: Boolean)
