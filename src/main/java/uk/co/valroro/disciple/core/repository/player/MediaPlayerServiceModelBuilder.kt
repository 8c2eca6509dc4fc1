/*
 * Collects the media player's playback state in mutable fields that callers change through chained
 * with-methods, each of which returns this same builder. The getters let logic read back values
 * set earlier in the same chain, so a step such as withIndex(getIndex() + 1) builds on the current
 * value. commit turns the fields into a MediaPlayerServiceModel. It can be called again after
 * further changes, and each call produces another model from the values current at that moment.
 */
package uk.co.valroro.disciple.core.repository.player

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack

/**
 * Every constructor parameter has a default, so a bare constructor call starts from zero, false,
 * an empty playlist and null track and cover.
 */
class MediaPlayerServiceModelBuilder(
        private var currentElapsed: Int = 0,
        private var isPlaying: Boolean = false,
        private var playlist: MutableList<MusicAlbumTrack> = mutableListOf(),
        private var index: Int = 0,
        private var autoNext: Boolean = false,
        private var streaming: Boolean = false,
        private var errored: Boolean = false,
        private var stopped: Boolean = false,
        private var trackPlayReported: Boolean = false,
        private var downloadedTrack: Boolean = false,
        private var dontStopPlayback: Boolean = false,
        private var lastKnownAudioFocusState: Int = 0,
        private var currentTrack: MusicAlbumTrack? = null,
        private var trackStarted: Long = 0,
        private var duration: Int = 0,
        private var bufferedPercent: Int = 0,
        private var prepared: Boolean = false,
        private var isTrackLoaded: Boolean = false,
        private var repeat: Boolean = false,
        private var shuffle: Boolean = false,
        private var imageCover: ImageFromApi? = null) {

    /**
     * Arguments are passed by position, so their order must match MediaPlayerServiceModel's
     * constructor exactly. A new field has to be inserted at the same position in both places, or
     * values will silently land in the wrong property when the types coincide.
     */
    fun commit() =
            MediaPlayerServiceModel(
                    currentElapsed,
                    isPlaying,
                    playlist,
                    index,
                    autoNext,
                    streaming,
                    errored,
                    stopped,
                    trackPlayReported,
                    downloadedTrack,
                    dontStopPlayback,
                    lastKnownAudioFocusState,
                    currentTrack,
                    trackStarted,
                    duration,
                    bufferedPercent,
                    prepared,
                    isTrackLoaded,
                    repeat,
                    shuffle,
                    imageCover)

    /**
     * Replaces the contents of the existing list in place rather than assigning a new list. Anyone
     * holding the list from getPlaylist therefore sees the change: for example, [a, b] followed by
     * withPlayList([c]) leaves that same list object holding [c].
     */
    fun withPlayList(toPlaylist: List<MusicAlbumTrack>): MediaPlayerServiceModelBuilder {
        this.playlist.clear()
        this.playlist.addAll(toPlaylist)
        return this
    }

    fun withAutoNext(autoNext: Boolean): MediaPlayerServiceModelBuilder {
        this.autoNext = autoNext
        return this
    }

    /**
     * The getters exist so code holding a builder can branch on values already set in the chain,
     * as the presenter does before calling commit.
     */
    fun getAutoNext(): Boolean {
        return autoNext
    }

    fun withTrackPlayReported(value: Boolean): MediaPlayerServiceModelBuilder {
        this.trackPlayReported = value
        return this
    }

    fun getTrackPlayReported(): Boolean {
        return trackPlayReported
    }

    /**
     * No bounds check is made here. The presenter's startTrack ignores an index at or beyond the
     * playlist size and clamps a negative index to 0.
     */
    fun withIndex(value: Int): MediaPlayerServiceModelBuilder {
        this.index = value
        return this
    }

    fun getIndex(): Int {
        return index
    }

    fun withStopped(value: Boolean): MediaPlayerServiceModelBuilder {
        this.stopped = value
        return this
    }

    fun getStopped(): Boolean {
        return stopped
    }

    fun withErrored(value: Boolean): MediaPlayerServiceModelBuilder {
        this.errored = value
        return this
    }

    fun getErrored(): Boolean {
        return errored
    }

    fun withCurrentElapsed(value: Int): MediaPlayerServiceModelBuilder {
        this.currentElapsed = value
        return this
    }

    fun getCurrentElapsed(): Int {
        return currentElapsed
    }

    fun withIsPlaying(value: Boolean): MediaPlayerServiceModelBuilder {
        this.isPlaying = value
        return this
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    /**
     * Returns the builder's own mutable list, not a copy, so changes made through it alter what
     * commit passes on.
     */
    fun getPlaylist(): MutableList<MusicAlbumTrack> {
        return playlist
    }

    fun getStreaming(): Boolean {
        return streaming
    }

    fun withIsStreaming(value: Boolean): MediaPlayerServiceModelBuilder {
        this.streaming = value
        return this
    }

    fun withDownloadedTrack(value: Boolean): MediaPlayerServiceModelBuilder {
        this.downloadedTrack = value
        return this
    }

    fun getDownloadedTrack(): Boolean {
        return downloadedTrack
    }

    fun withDontStopPlayback(value: Boolean): MediaPlayerServiceModelBuilder {
        this.dontStopPlayback = value
        return this
    }

    fun getDontStopPlayback(): Boolean {
        return dontStopPlayback
    }

    fun withLastKnownAudioFocusState(value: Int): MediaPlayerServiceModelBuilder {
        this.lastKnownAudioFocusState = value
        return this
    }

    fun getLastKnownAudioFocusState(): Int {
        return lastKnownAudioFocusState
    }

    /**
     * The parameter is non-null, so this method can set a track but never clear it. Only the
     * constructor default leaves currentTrack null.
     */
    fun withCurrentTrack(currentTrack: MusicAlbumTrack): MediaPlayerServiceModelBuilder {
        this.currentTrack = currentTrack
        return this
    }

    fun getCurrentTrack(): MusicAlbumTrack? {
        return currentTrack
    }

    /**
     * The value is a wall-clock timestamp in milliseconds. A value of 0 or less means no timing is
     * running, and checkTrackPlayTime skips its calculation in that case.
     */
    fun withTrackStarted(value: Long): MediaPlayerServiceModelBuilder {
        this.trackStarted = value
        return this
    }

    fun getTrackStarted(): Long {
        return trackStarted
    }

    fun withDuration(value: Int): MediaPlayerServiceModelBuilder {
        this.duration = value
        return this
    }

    fun getDuration(): Int {
        return duration
    }

    /**
     * Holds a percentage from 0 to 100. seekTo treats 100 as fully buffered and allows a seek to
     * any position.
     */
    fun withBufferedPercent(value: Int): MediaPlayerServiceModelBuilder {
        this.bufferedPercent = value
        return this
    }

    fun getBufferedPercent(): Int {
        return bufferedPercent
    }

    fun withPrepared(value: Boolean): MediaPlayerServiceModelBuilder {
        this.prepared = value
        return this
    }

    fun getPrepared(): Boolean {
        return prepared
    }

    fun withIsTrackLoaded(value: Boolean): MediaPlayerServiceModelBuilder {
        this.isTrackLoaded = value
        return this
    }

    fun isTrackLoaded(): Boolean {
        return isTrackLoaded
    }

    fun withRepeat(value: Boolean): MediaPlayerServiceModelBuilder {
        this.repeat = value
        return this
    }

    fun getRepeat(): Boolean {
        return repeat
    }

    fun withShuffle(value: Boolean): MediaPlayerServiceModelBuilder {
        this.shuffle = value
        return this
    }

    fun getShuffle(): Boolean {
        return shuffle
    }

    /**
     * Unlike withCurrentTrack, this accepts null, so startTrack can clear the cover when neither
     * the track nor its album has one.
     */
    fun withCoverImage(value: ImageFromApi?): MediaPlayerServiceModelBuilder {
        this.imageCover = value
        return this
    }

    fun getImageCover(): ImageFromApi? {
        return imageCover
    }

}
