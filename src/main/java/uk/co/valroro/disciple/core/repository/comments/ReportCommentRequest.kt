/*
 * Holds a comment report: the reason text, target comment id and block flag.
 */
package uk.co.valroro.disciple.core.repository.comments

class ReportCommentRequest(val reason: String, val commentId: String, val block: Boolean)
