/*
 * Drives an Android media player through a view, turning user actions and player callbacks into
 * state changes. Each change derives a builder with model.but(), adjusts it, commits it and hands
 * the result to publishModel, which stores the new model and pushes it to the view. attach must
 * run before any other call, because view is lateinit and any earlier access throws. startTrack is
 * the shared path for next, previous, queue and restart-after-stop: it resets the per-track
 * fields, publishes them, refreshes the notification and hands the track to setDatasource.
 * updateStatus mirrors isPlaying into the MusicRepository and shows or hides the notification.
 */
package uk.co.valroro.disciple.core.repository.player

import android.content.Context
import android.media.AudioManager
import java.io.IOException
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.repository.music.MusicRepository
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.disciple.core.repository.player.view.MediaPlayerServiceView
import uk.co.valroro.disciple.core.repository.player.view.NullMediaPlayerServiceView

/**
 * Statefully controls Media Player
 */
class MediaPlayerServicePresenter(private val musicRepository: MusicRepository) {
    /**
     * Within this class the model is reassigned only by publishModel, so the view always receives
     * the value stored here.
     */
    var model: MediaPlayerServiceModel = MediaPlayerServiceModel()
    lateinit var view: MediaPlayerServiceView

    companion object {
        const val TAG = "MediaPlayerService"
        /**
         * Measured in milliseconds and compared with currentElapsed in checkTrackPlayTime.
         */
        val PLAYTIME_FOR_REPORT = 30_000 // 30 secs
    }

    fun attach(view: MediaPlayerServiceView) {
        this.view = view
    }

    private fun audioFocusGained() {
        // lastKnownAudioFocusState still holds the previous state at this point, because
        // changeAudioFocus records the new state only after dispatching. Full volume is restored
        // only when focus returns after a duck.
        if (model.lastKnownAudioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            view.setVolume(1f)
        }
    }

    private fun audioFocusLost() {
        stop()
    }

    private fun audioFocusTemporaryLost() {
        pause()
    }

    private fun audioFocusTemporaryLostCanDuck() {
        view.setVolume(0.5f)
    }

    /**
     * Any unrecognised focusState triggers no handler but is still recorded.
     */
    fun changeAudioFocus(focusState: Int) {
        when (focusState) {
            AudioManager.AUDIOFOCUS_GAIN -> audioFocusGained()
            AudioManager.AUDIOFOCUS_LOSS -> audioFocusLost()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> audioFocusTemporaryLost()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> audioFocusTemporaryLostCanDuck()
        }
        // The new state is recorded after the handler runs, so audioFocusGained compares against
        // the old state. This builder also starts from whatever model stop or pause has just
        // published.
        publishModel(model.but()
                .withLastKnownAudioFocusState(focusState).commit())
    }

    fun detach() {
        // Later calls and player callbacks go to NullMediaPlayerServiceView rather than to the
        // detached view.
        view = NullMediaPlayerServiceView()
    }

    fun getTrackStarted(): Long {
        return model.trackStarted
    }

    /**
     * The model is stored before it is published, so a view that reads the presenter's model
     * during publish sees the same value.
     */
    private fun publishModel(model: MediaPlayerServiceModel) {
        this.model = model
        this.view.publish(model)
    }

    /**
     * Sets currentElapsed to the milliseconds since trackStarted, then restarts trackStarted at
     * now, so elapsed covers only the latest segment. For example, a start at 1,000,000 checked at
     * 1,045,000 gives 45,000, which exceeds 30,000 and marks the play as reported.
     */
    private fun checkTrackPlayTime(builder: MediaPlayerServiceModelBuilder) {
        if (builder.getTrackStarted() > 0) {
            builder.withCurrentElapsed((System.currentTimeMillis() - builder.getTrackStarted()).toInt())
            builder.withTrackStarted(System.currentTimeMillis())

            if (!builder.getTrackPlayReported() && builder.getCurrentElapsed() > PLAYTIME_FOR_REPORT) {
                builder.withTrackPlayReported(true)
            }
        }
    }

    /**
     * Setting isTrackLoaded here is what lets previousTrack choose between restarting the current
     * track and moving back.
     */
    fun mediaPlayerPrepared(duration: Int) {
        publishModel(model.but()
                .withPrepared(true)
                .withIsTrackLoaded(true)
                .withDuration(duration)
                .commit())
    }

    /**
     * Uses rejection sampling: floor(random × size) yields an index from 0 to size−1, and it
     * redraws until the result differs from the current index. With two tracks it always picks the
     * other one, and with one track or none it returns the current index.
     */
    private fun nextShuffleIndex(): Int {
        var index = model.index
        if (model.playlist.size <= 1) {
            return index
        } else {
            var found = false
            while (!found) {
                index = Math.round(Math.floor(Math.random() * model.playlist.size)).toInt()
                if (index != model.index) {
                    found = true
                }
            }
        }
        return index
    }

    /**
     *
     * @param autoNext play next song automatically when current one ends
     */
    fun nextTrack(context: Context, autoNext: Boolean) {
        // Options are tried in order: a random track when shuffling with more than one track, then
        // the next index, then index 0 if repeat is on, otherwise stop. For example, with three
        // tracks at index 2 and repeat off, playback stops and pauses.
        view.resetPlayer()
        val builder = model.but().withAutoNext(autoNext)
        if (model.playlist.size > 1 && model.shuffle) {
            builder.withIndex(nextShuffleIndex())
            publishModel(builder.commit())
            startTrack(context)
        } else if (model.index < model.playlist.size - 1) {
            builder.withIndex(builder.getIndex() + 1)
            publishModel(builder.commit())
            startTrack(context)
        } else if (model.repeat) {
            builder.withIndex(0)
            publishModel(builder.commit())
            startTrack(context)
        } else {
            // Setting stopped makes the next play() reload the track through startTrack rather
            // than resume.
            publishModel(builder.withStopped(true).commit())
            pause()
        }
    }

    /**
     * With repeat on, the view replays the current track, so this path never advances the
     * playlist.
     */
    fun onCompletion(context: Context) {
        if (model.repeat) {
            view.repeatTrack()
        } else if (model.autoNext) {
            nextTrack(context, true)
        } else {
            pause()
            view.seekMediaPlayerTo(0)
        }
    }

    /**
     * Setting errored makes the next play() reload the track through startTrack, while
     * bufferedPercent 100 lifts the seek limit.
     */
    fun onError() {
        publishModel(model.but()
                .withIsPlaying(false)
                .withErrored(true)
                .withBufferedPercent(100).commit())
        updateStatus(true, false)
    }

    /**
     * Publishes twice. The first publish makes updateStatus read isPlaying as false, and the
     * second records the elapsed time and report flag that checkTrackPlayTime adds to the same
     * builder.
     */
    fun pause() {
        if (view.isPlaying()) {
            view.pausePlaying()
        }
        val builder = model.but().withIsPlaying(false)
        publishModel(builder.commit())
        updateStatus(true, false)
        checkTrackPlayTime(builder)
        publishModel(builder.commit())
    }

    /**
     * Setting trackStarted here starts the timing for the current segment, which
     * checkTrackPlayTime later measures.
     */
    fun play(context: Context) {
        val builder = model.but()

        if (model.stopped) {
            startTrack(context)
            return
        }
        builder.withTrackStarted(System.currentTimeMillis())
        if (model.errored) {
            startTrack(context)
        } else if (!view.isPlaying()) {
            // If focus is refused, nothing starts, isPlaying stays false, and only the new
            // trackStarted is published.
            if (view.requestAudioFocus()) {
                view.startPlaying()
                builder.withIsPlaying(true)
                publishModel(builder.commit())
                updateStatus(true, false)
            }
        }
        publishModel(builder.commit())
    }

    fun playOrPause(context: Context) {
        if (model.isPlaying) {
            pause()
        } else {
            play(context)
        }
    }

    /**
     * An empty uri marks buffering as complete and reports an error without touching the player.
     * Otherwise view.redirect runs on a new thread, so preparePlayUrl or postError is called from
     * that thread. A null result counts as failure.
     */
    fun playUrl(uri: String) {
        if (uri.isEmpty()) {
            publishModel(model.but()
                    .withBufferedPercent(100)
                    .commit())

            view.postError("Unsupported audio file")
            return
        }
        Thread(Runnable {
            var resultUrl = view.redirect(uri)
            if (resultUrl == null) {
                view.postError("Failed: " + uri)
            } else {
                view.preparePlayUrl(resultUrl)
            }
        }).start()
    }

    fun previousTrack(context: Context, autoNext: Boolean, restartTrack: Boolean) {
        val builder = model.but().withAutoNext(autoNext)
        if (!builder.isTrackLoaded()) {
            builder.withIndex(builder.getIndex() - 1)
            publishModel(builder.commit())
            startTrack(context)
        } else if (restartTrack || view.getCurrentPosition() < 2000 && builder.getIndex() > 0) {
            builder.withIndex(builder.getIndex() - 1)
            publishModel(builder.commit())
            startTrack(context)
        } else {
            view.seekMediaPlayerTo(0)
            updateStatus(true, false)
        }
    }

    /**
     * Always starts at index 0 of the list returned by albumTrack.toPlaylist(), with autoNext on
     * so completion advances through that list.
     */
    fun queueTrack(context: Context, albumTrack: MusicAlbumTrack) {
        publishModel(model.but()
                .withCurrentTrack(albumTrack)
                .withIndex(0)
                .withPlayList(albumTrack.toPlaylist())
                .withAutoNext(true)
                .commit())

        startTrack(context)
    }

    fun repeat() {
        publishModel(model.but().withRepeat(!model.repeat).commit())
        updateStatus(true, false)
    }

    fun seekTo(position: Int) {
        // pos is the target as a percentage of duration. For example, with a duration of 200,000,
        // a position of 150,000 gives 75. With 60% buffered on a streamed track, the seek lands at
        // 200000/100×55 = 110,000.
        val pos = Math.round((position.toDouble()) / model.duration * 100)
        if (model.downloadedTrack || model.bufferedPercent == 100 || pos < model.bufferedPercent) {
            view.seekMediaPlayerTo(Math.min(position, model.duration))
        } else if (pos >= model.bufferedPercent) {
            // back buffering a little bit - its used to prevent 'out of buffering' situation
            view.seekMediaPlayerTo(Math.round((model.duration / 100f * (model.bufferedPercent - 5))))
        }
        // trackStarted restarts at the seek, so the next elapsed measurement begins from here.
        publishModel(model.but()
                .withTrackStarted(System.currentTimeMillis())
                .commit())
    }

    fun setCoverImage(api: ImageFromApi?) {
        publishModel(model.but()
                .withCoverImage(api)
                .commit())
    }

    /**
     * Downloaded tracks are handed to playAlbum and all others to playUrl. Either way prepared
     * stays false until mediaPlayerPrepared reports back.
     */
    @Throws(IOException::class)
    fun setDatasource(context: Context, albumTrack: MusicAlbumTrack) {
        if (albumTrack.isDownloaded(context)) {
            view.playAlbum(albumTrack)
            publishModel(model.but().withPrepared(false).commit())
        } else {
            view.playUrl(albumTrack.fileUrl)
            publishModel(model.but().withPrepared(false).commit())
        }
    }

    fun shuffle() {
        publishModel(model.but().withShuffle(!model.shuffle).commit())
        updateStatus(true, false)
    }

    /**
     * stopped is published before the player is halted, and focus is abandoned.
     * updateStatus(false, …) then always hides the notification.
     */
    fun stop() {
        publishModel(model.but().withStopped(true)
                .commit())
        if (view.isPlaying()) {
            view.pausePlaying()
        }
        view.stopPlaying()
        view.abandonAudioFocus()
        publishModel(model.but().withIsPlaying(false).commit())
        updateStatus(false, false)
    }

    fun updateBuffered(percent: Int) {
        publishModel(model.but().withBufferedPercent(percent).commit())
    }

    /**
     * Does nothing when the index is at or beyond the playlist size. A negative index passes that
     * check and is clamped to 0.
     */
    private fun startTrack(context: Context) {
        val builder = model.but()
                .withIsStreaming(false)
                .withStopped(false)
                .withErrored(false)

        // When timing was running, this restarts trackStarted at now before the per-track fields
        // are reset.
        checkTrackPlayTime(builder)

        if (builder.getIndex() < builder.getPlaylist().size) {
            builder.withDownloadedTrack(false)
            if (builder.getIndex() < 0) {
                builder.withIndex(0)
            }

            // While the flag is set, the current player is left untouched and no new track is
            // loaded in this call.
            if (builder.getDontStopPlayback()) {
                builder.withDontStopPlayback(false)
            } else {
                // A failure while halting the old track is printed and ignored, so loading the
                // next track still proceeds.
                try {
                    if (builder.isPlaying()) {
                        view.pausePlaying()
                        view.stopPlaying()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    val albumTrack = builder.getPlaylist()[builder.getIndex()]
                    builder.withDownloadedTrack(albumTrack.isDownloaded(context))
                    view.resetPlayer()
                    builder.withBufferedPercent(0)
                            .withDuration(0)
                            .withTrackPlayReported(false)
                            .withCurrentElapsed(0)
                            .withCurrentTrack(albumTrack)
                            .withIsPlaying(true)
                            .withCoverImage(albumTrack.track.coverImage?.imageFromApi
                                    ?: albumTrack.album.coverImage?.imageFromApi)

                    publishModel(builder.commit())

                    // Runs after this builder is published, so it reads the new isPlaying and
                    // currentTrack.
                    updateStatus(true, true)

                    setDatasource(context, albumTrack)
                } catch (e: Exception) {
                    view.showError(e)
                }

            }
        }
    }

    /**
     * Reads this.model rather than a builder, so callers publish before calling it. The
     * notification is hidden whenever no current track is set, even if visible is true.
     */
    fun updateStatus(visible: Boolean, ongoing: Boolean) {
        musicRepository.setPlayingState(model.isPlaying)

        if (visible && model.currentTrack != null) {
            view.showNotification(ongoing)
        } else {
            view.hideNotification()
        }
    }

}
