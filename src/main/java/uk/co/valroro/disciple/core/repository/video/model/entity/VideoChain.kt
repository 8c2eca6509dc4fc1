/*
 * Holds a fixed, ordered list of videos taken from varargs and iterates it front to back. A null
 * URL yields an empty chain.
 */
package uk.co.valroro.disciple.core.repository.video.model.entity

class VideoChain(vararg _videosArg: Video) : Iterable<Video> {

    companion object {

        fun videosFromUrl(url: String?): VideoChain {
            // A non-null URL becomes a single UrlVideo with id 0.
            return if (url == null) VideoChain() else VideoChain(UrlVideo(0L, url))
        }

    }

    val videos = _videosArg.toList()

    override fun iterator(): Iterator<Video> = object : Iterator<Video> {

        // Each iterator() call gets a fresh cursor starting at index 0.
        var ptr = 0

        override fun hasNext(): Boolean = ptr < videos.size

        override fun next(): Video = videos[ptr++]

    }

}
