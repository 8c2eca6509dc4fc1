package uk.co.valroro.disciple.core.service.messaging.dto

/**
 * The ways a message is to be sent on a channel, as MessageDispatcher.sendBroadcast takes them.
 * Nothing dispatches such a broadcast yet, so it holds no member.
 */
class MessageMethodsDto
