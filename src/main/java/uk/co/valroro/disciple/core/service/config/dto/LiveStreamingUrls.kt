/*
 * Holds an HD stream URL template read from the JSON key HD.
 */
package uk.co.valroro.disciple.core.service.config.dto

import com.google.gson.annotations.SerializedName

class LiveStreamingUrls {
    @field:SerializedName("HD")
    private var hd: String? = null

    /**
     * Replaces every ":id" with the given id; returns null when no template was set.
     */
    fun getHdForId(id: String): String? {
        return hd?.replace(":id", id)
    }

    override fun toString(): String {
        return "LiveStreamingUrls{HD='${hd}'}"
    }
}
