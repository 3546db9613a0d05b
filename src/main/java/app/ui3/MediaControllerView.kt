/*
 * Builds playback controls in code as a bar pinned to the bottom of a full-size overlay, and adds
 * or removes that overlay on the anchor view. setAnchorView must be called before show() has any
 * effect, and setMediaPlayer supplies the control that the button and seek bar drive. The seek bar
 * uses a 0–1000 scale that updateControls maps from the player's position and a user drag maps
 * back to milliseconds. isShowing records whether the overlay is attached, so repeated show()
 * calls add it only once.
 */
package app.ui3

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.SeekBar

/**
 * Playback controls shown over a video: a play/pause button and a seek bar, laid over the anchor
 * view. hide() reports through onHide; with hideOnFlag the controls hide after a seek.
 */
class MediaControllerView(
    activity: Activity?,
    private val hideOnFlag: Boolean,
    private val onHide: () -> Unit
) : FrameLayout(activity!!) {

    /**
     * While this is null, the button and seek bar do nothing.
     */
    private var player: MediaController.MediaPlayerControl? = null
    private var anchor: ViewGroup? = null
    private val playPause = ImageButton(context)
    private val seekBar = SeekBar(context)

    var isShowing: Boolean = false
        private set

    init {
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // toInt() is needed because this ARGB literal is a Long, too large for an Int.
            setBackgroundColor(0x99000000.toInt())
        }
        playPause.setBackgroundColor(0)
        playPause.setOnClickListener { togglePlayback() }
        // Progress is in thousandths of the duration, whatever the length of the video.
        seekBar.max = 1000
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                val control = player ?: return
                // Only user drags seek, because progress set by updateControls also lands here.
                // For example, a duration of 120000 ms and a progress of 250 seek to 30000. The
                // Long multiply keeps duration × progress from overflowing on long videos.
                if (fromUser) control.seekTo((control.duration.toLong() * progress / 1000).toInt())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {
                // With hideOnFlag, releasing the seek bar hides the controls, which also calls
                // onHide.
                if (hideOnFlag) hide()
            }
        })
        bar.addView(playPause, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // A zero width with weight 1 lets the seek bar take the space left after the button.
        bar.addView(seekBar, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun setMediaPlayer(player: MediaController.MediaPlayerControl?) {
        this.player = player
        updateControls()
    }

    fun setAnchorView(view: ViewGroup) {
        anchor = view
    }

    fun show() {
        // Without an anchor, show() does nothing.
        val parent = anchor ?: return
        if (!isShowing) {
            parent.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            isShowing = true
        }
        // Runs on every show, so the icon and position are current even when the controls were
        // already visible.
        updateControls()
    }

    fun hide() {
        if (isShowing) {
            anchor?.removeView(this)
            isShowing = false
        }
        // onHide is called even when the controls were already hidden.
        onHide()
    }

    private fun togglePlayback() {
        val control = player ?: return
        if (control.isPlaying) control.pause() else control.start()
        updateControls()
    }

    private fun updateControls() {
        val control = player
        playPause.setImageResource(
            if (control?.isPlaying == true) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
        if (control != null && control.duration > 0) {
            // This step is skipped unless the duration is positive, which also avoids dividing by
            // zero. For example, 45000 ms of 180000 gives a progress of 250.
            seekBar.progress = (control.currentPosition.toLong() * 1000 / control.duration).toInt()
        }
    }
}
