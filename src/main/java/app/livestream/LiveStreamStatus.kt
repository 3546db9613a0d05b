/*
 * Models the viewer-side stream state and maps each state to optional status text, where Playing
 * shows none. The transition method advances the state when the server reports OFF, STANDBY or
 * LIVE.
 */
package app.livestream

import android.content.Context
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto
import uk.co.valroro.odins.R

sealed class LiveStreamStatus {
    object Playing : LiveStreamStatus()
    object Starting : LiveStreamStatus()
    object Finished : LiveStreamStatus()
    object Buffering : LiveStreamStatus()
    data class Error(val playerError: StreamErrorType) : LiveStreamStatus()

    /**
     * Buffering and recoverable errors are transient; an Error of type Other is not.
     */
    val isTransient: Boolean
        get() = when (this) {
            Buffering -> true
            is Error -> playerError != StreamErrorType.Other
            else -> false
        }

    fun toDisplayText(context: Context): CharSequence? {
        return when (this) {
            Playing -> null
            Starting -> context.getString(R.string.livestream_status_starting_soon)
            Finished -> context.getString(R.string.live_stream_finished)
            Buffering -> context.getString(R.string.livestream_status_buffering)
            is Error -> when (playerError) {
                StreamErrorType.StreamError -> context.getString(R.string.livestream_status_server_or_artist_issue_retrying)
                StreamErrorType.UserConnectivity -> context.getString(R.string.error_message_network_desc)
                StreamErrorType.Other -> context.getString(R.string.error_video_player_failed)
            }
        }
    }


    /**
     * Server states move the status only from certain states. OFF ends Playing, Buffering or
     * Starting. STANDBY sends every state except Starting back to Starting. LIVE resumes Playing
     * from Finished, Starting or Error. For example, Buffering stays Buffering on LIVE, and Error
     * stays Error on OFF.
     */
    infix fun transition(state: LiveStreamStateDto): LiveStreamStatus {
        return when (state) {
            LiveStreamStateDto.OFF -> when (this) {
                Playing, Buffering -> Finished
                Starting -> Finished
                else -> this
            }
            LiveStreamStateDto.STANDBY -> when (this) {
                is Error, Finished, Playing, Buffering -> Starting
                else -> this
            }
            LiveStreamStateDto.LIVE -> when (this) {
                Finished, Starting, is Error -> Playing
                else -> this
            }
        }
    }
}
