/*
 * Carries nullable email opt-in flags and turns them into a string-keyed map through a Gson round
 * trip.
 */
package uk.co.valroro.disciple.core.service.account.dto

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import com.google.gson.reflect.TypeToken

data class DigestEmailRequestDto(val globalOptInAsked: Boolean?,
                                 val globalOptInAskedModal: Boolean?,
                                 val globalOptOut: Boolean?,
                                 val globalOptIn: Boolean?,
                                 val digestEmail: Boolean?) {
    fun toHashMap(): Map<String, Boolean> {
        // Snake-case naming makes globalOptInAsked the key global_opt_in_asked.
        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        val type = object : TypeToken<Map<String, Boolean>>() {}.type
        // Gson skips null properties by default, so a null flag leaves its key out.
        return gson.fromJson<Map<String, Boolean>>(gson.toJson(this), type)
    }
}
