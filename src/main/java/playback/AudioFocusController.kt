/*
 * Lists the audio calls a player needs: requesting and abandoning audio focus with a listener, and
 * registering a remote control client and a media button receiver.
 */
package playback

import android.content.ComponentName
import android.media.AudioManager
import android.media.RemoteControlClient

interface AudioFocusController {
	fun registerRemoteControlClient(remoteControlClient: RemoteControlClient)
	fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener)
	fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener, streamType: Int, durationHint: Int): Int
	fun registerMediaButtonReceiver(componentName: ComponentName)
}
