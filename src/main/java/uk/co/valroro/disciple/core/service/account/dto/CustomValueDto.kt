/*
 * Holds the value for the field with fieldId; value and urlType are mutable.
 */
package uk.co.valroro.disciple.core.service.account.dto

data class CustomValueDto(val fieldId: Int,
                          var value: String,
                          var urlType: String?)
