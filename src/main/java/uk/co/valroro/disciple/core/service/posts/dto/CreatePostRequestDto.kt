/*
 * Builds the body that sendPost and editPost take: the constructor copies flags from
 * PostRequestOptionsDto, then add and scheduledAt calls fill in media, gifs, livestream and
 * schedule. Most fields are private with no getters, so their values leave the object only through
 * serialization or toString.
 */
package uk.co.valroro.disciple.core.service.posts.dto

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

import com.google.gson.annotations.SerializedName

class CreatePostRequestDto(
    content: String?,
    postRequestOptions: PostRequestOptionsDto,
    private var mentions: List<Long>
) {
    private val content: String = content ?: ""
    private var mediaType: String? = null

    private val subscriberOnly: Boolean
    private val exclusive: Boolean?

    var images: MutableList<String>? = null
        private set
    var videos: MutableList<String>? = null
        private set
    private var gif_ids: MutableList<String>? = null
    private var gif_provider: String? = null
    private var livestream_id: String? = null

    private val notify: Boolean

    var wall = "artist"
    private var scheduledAt: String? = null

    @SerializedName("external_link_url")
    var externalLinkUrl: String? = null

    init {
        this.subscriberOnly = postRequestOptions.subscriberOnly
        // exclusive stays null for subscriber-only posts and otherwise takes sharingDisabled; for
        // example, subscriberOnly true with sharingDisabled true gives exclusive null.
        this.exclusive = if (this.subscriberOnly) null else postRequestOptions.sharingDisabled
        this.notify = postRequestOptions.notify
        if(postRequestOptions.mediaType!=null){
            // Lowercased with Locale.ROOT, so a constant named IMAGE would become image on any
            // device locale; a null mediaType leaves the field null.
            this.mediaType = postRequestOptions.mediaType?.name?.lowercase(Locale.ROOT)
        }
        // Replaces the artist default with the wall from the options.
        this.wall = postRequestOptions.wall
    }

    /**
     * The list is created on first use, so images stays null, not empty, until an image is added;
     * the add result is always true for ArrayList.
     */
    fun addImage(imageUrl: String): Boolean {
        if (images == null) {
            images = ArrayList()
        }
        return images!!.add(imageUrl)
    }

    fun addVideo(videoUrl: String): Boolean {
        if (videos == null) {
            videos = ArrayList()
        }
        return videos!!.add(videoUrl)
    }

    fun addLiveStream(liveStreamId: String?) {
        livestream_id = liveStreamId
    }

    /**
     * Every gif is tagged with the giphy provider, and ids build up in a list as images do.
     */
    fun addGiphyGif(giphyId: String): Boolean {
        gif_provider = "giphy"
        if (gif_ids == null) {
            gif_ids = ArrayList()
        }
        return gif_ids!!.add(giphyId)
    }

    fun scheduledAt(time: ZonedDateTime?) {
        // Converts to UTC before formatting, so 18:00+01:00 becomes 17:00Z; passing null clears
        // the schedule.
        scheduledAt = time?.withZoneSameInstant(ZoneId.of("UTC"))?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }

    override fun toString(): String {
        return "CreatePostRequest{" +
                "content='" + content + '\''.toString() +
                ", subscriberOnly=" + subscriberOnly +
                ", exclusive=" + exclusive +
                ", images=" + images +
                ", videos=" + videos +
                ", gif_ids=" + gif_ids +
                ", gif_provider='" + gif_provider + '\''.toString() +
                ", wall='" + wall + '\''.toString() +
                ", notify='" + notify + '\''.toString() +
                ", mediaType='" + mediaType + '\''.toString() +
                ", mentions=" + mentions +
                ", scheduledAt=" + scheduledAt +
                ", externalLinkUrl='" + externalLinkUrl + '\''.toString() +
                '}'.toString()
    }

}
