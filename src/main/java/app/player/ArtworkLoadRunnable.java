/*
 * Captures the notification's inputs in final fields when it is built, so the later run notifies
 * with the state of that moment rather than whatever holds when it runs. run passes every field,
 * unchanged and in constructor order, to MediaNotificationHelper.loadArtworkThenNotify. Since five
 * of them are booleans, a reordering on either side still compiles, so the two parameter lists
 * must stay in step.
 */
package app.player;

import android.content.Context;

/**
 * Posted by MediaNotificationHelper when the artwork is not cached: loads the artwork and then
 * posts the notification again with it.
 */
class ArtworkLoadRunnable implements Runnable {
	private final Context context;
	private final String artworkUrl;
	private final boolean playbackStatus;
	private final boolean hasPrevious;
	private final boolean hasNext;
	private final boolean isNewTrack;
	private final boolean controlsEnabled;

	ArtworkLoadRunnable(
		Context context,
		String artworkUrl,
		boolean playbackStatus,
		boolean hasPrevious,
		boolean hasNext,
		boolean isNewTrack,
		boolean controlsEnabled
	) {
		this.context = context;
		this.artworkUrl = artworkUrl;
		this.playbackStatus = playbackStatus;
		this.hasPrevious = hasPrevious;
		this.hasNext = hasNext;
		this.isNewTrack = isNewTrack;
		this.controlsEnabled = controlsEnabled;
	}

	@Override
	public void run() {
		MediaNotificationHelper.loadArtworkThenNotify(context, artworkUrl, playbackStatus, hasPrevious, hasNext, isNewTrack, controlsEnabled);
	}
}
