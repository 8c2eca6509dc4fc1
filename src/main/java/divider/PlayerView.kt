/*
 * Looks up the player layout's views at construction, failing at once if any id is missing. It
 * wires the controls to the service once attachService is called, and taps do nothing before that.
 * render pushes a snapshot into the views and remembers whether the player is playing, which
 * decides what the play/pause tap does.
 */
package divider

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import app.divider.TimeFormat
import app.image.ImageLoader
import uk.co.valroro.cvgnation.R
import uk.co.valroro.domain.music.player.service.MediaPlayerService3

/**
 * The music player's track details and controls, in the player screen's layout: play/pause, next, previous and the
 * position bar drive the bound [MediaPlayerService3]; [render] shows the service's state.
 */
class PlayerView(private val activity: Activity, root: View) {

    private var service: MediaPlayerService3? = null
    /**
     * Holds the last state from render: a tap pauses when it is true and plays when it is false.
     */
    private var playing = false

    private val cover = root.findViewById<ImageView>(R.id.player_cover)!!
    private val title = root.findViewById<TextView>(R.id.player_track_title)!!
    private val album = root.findViewById<TextView>(R.id.player_album_title)!!
    private val time = root.findViewById<TextView>(R.id.player_time)!!
    private val position = root.findViewById<SeekBar>(R.id.player_position)!!
    private val playPause = root.findViewById<Button>(R.id.player_play_pause)!!
    private val next = root.findViewById<Button>(R.id.player_next)!!
    private val previous = root.findViewById<Button>(R.id.player_previous)!!

    init {
        playPause.setOnClickListener { service?.let { if (playing) it.pause() else it.play() } }
        next.setOnClickListener { service?.nextTrack(true) }
        previous.setOnClickListener { service?.previousTrack(true, true) }
        position.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // render sets progress in code, which reports fromUser as false, so only drags
                // seek. The progress is in milliseconds because render sets max to the duration.
                if (fromUser) service?.seekToPosition(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    fun attachService(service: MediaPlayerService3) {
        this.service = service
    }

    /**
     * Shows the player's state: whether it plays, the position and length of the track (ms), its number in the play
     * list, its title, album and cover, how much of it is buffered (%), and which of next and previous may be used.
     */
    fun render(
        isPlaying: Boolean, positionMs: Int, durationMs: Int, number: Int, trackTitle: String, albumTitle: String,
        coverImageUrl: String, bufferedPercent: Int, albumInfo: String, albumCredits: String, isDownloaded: String,
        canSkipForward: Boolean, canSkipBack: Boolean, shuffle: Boolean, repeat: Boolean, singleTrack: Boolean
    ) {
        playing = isPlaying
        playPause.setText(if (isPlaying) R.string.music_player_pause else R.string.music_player_play)
        // An empty title shows nothing rather than the numbered format.
        title.text = if (trackTitle.isEmpty()) "" else activity.getString(R.string.music_player_track, number, trackTitle)
        album.text = albumTitle
        // Positions are cut to whole seconds before formatting, so 65400 ms becomes 65.
        time.text = activity.getString(R.string.music_player_time, TimeFormat.formatDuration(positionMs / 1000), TimeFormat.formatDuration(durationMs / 1000))
        position.max = durationMs
        position.progress = positionMs
        // Takes whole hundredths of the duration times the percent: 185000 ms at 40 percent gives
        // 1850 * 40 = 74000. Durations under 100 ms give 0.
        position.secondaryProgress = durationMs / 100 * bufferedPercent
        next.isEnabled = canSkipForward
        previous.isEnabled = canSkipBack
        // With an empty URL, the cover is left as it was.
        if (coverImageUrl.isNotEmpty()) ImageLoader.loadUrl(cover, coverImageUrl)
    }
}
