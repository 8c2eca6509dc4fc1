package uk.co.valroro.disciple.core.service.account.dto

/**
 * The avatar image object the server returns after an avatar is created.
 */
class AvatarDataHolder
