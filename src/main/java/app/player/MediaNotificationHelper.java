/*
 * Builds and posts the ongoing playback notification under id 650 on channel "channel-01", with a
 * compact and an expanded RemoteViews layout whose buttons send actions to MediaPlayerService3.
 * State lives in static fields: the last notification, the last titles, and the artwork bitmap
 * cached with its URL. buildAndPostNotification reuses the cached bitmap when the URL is unchanged
 * and otherwise posts an ArtworkLoadRunnable. loadArtworkThenNotify fetches the bitmap, caches it,
 * and calls buildAndPostNotification again with the stored titles, which then finds the cached
 * image.
 */
package app.player;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.widget.RemoteViews;

import app.glide.ImageLoader;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import uk.co.valroro.domain.music.player.service.MediaPlayerService3;
import uk.co.valroro.odins.R;
import uk.co.valroro.ui.CustomTypefaceSpan;

import com.bumptech.glide.load.engine.GlideException;

public class MediaNotificationHelper {
	/**
	 * Rebuilt on each buildAndPostNotification call; setBigContentView and setContentView write
	 * into it, so they must run after it is built.
	 */
	public static Notification notification;
	public static String lastTrackTitle = "";
	public static String lastAlbumTitle = "";

	/**
	 * Paired with cachedArtwork: the bitmap is reused only while a request carries this same URL.
	 */
	public static String lastArtworkUrl = "";
	public static Bitmap cachedArtwork;

	public static void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id as notify in buildAndPostNotification, so this removes that
		// notification.
		notificationManager.cancel(650);
	}

	public static void bindControl(RemoteViews remoteViews, boolean isEnabled, int viewId, String action, Context context) {
		// Disabled controls stay visible but are dimmed to about half opacity (125 of 255).
		int i = isEnabled ? 255 : 125;
		remoteViews.setBoolean(viewId, "setEnabled", isEnabled);
		remoteViews.setInt(viewId, "setAlpha", i);
		// Every control uses request code 0; the PendingIntents stay distinct because each Intent
		// carries its own action string.
		remoteViews.setOnClickPendingIntent(
			viewId,
			PendingIntent.getService(
				context,
				0,
				new Intent(context, MediaPlayerService3.class).setAction(action),
				// FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
				201326592
			)
		);
	}

	public static void buildAndPostNotification(
		Context context,
		String trackTitle,
		String albumTitle,
		boolean playbackStatus,
		String artworkUrl,
		boolean hasPrevious,
		boolean hasNext,
		boolean isNewTrack,
		boolean controlsEnabled
	) {
		if (albumTitle == null) {
			albumTitle = "";
		}
		// Null titles become empty strings, so the equals calls and the span below always have a
		// value.
		String trackTitle2 = trackTitle == null ? "" : trackTitle;
		// A true playbackStatus shows the pause icon here, matching the in-app view holder.
		int switchButton = playbackStatus ? R.drawable.ic_pause_music : R.drawable.ic_play_music;
		// For example, "Song" and "Album" give "Song - Album"; an empty album gives just "Song".
		String notiTickerText = !albumTitle.equals("") ? trackTitle2 + " - " + albumTitle : trackTitle2;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; creating one with an existing id does not duplicate it,
		// so this runs on every call.
		if (Build.VERSION.SDK_INT >= 26) {
			// importance 2 = IMPORTANCE_LOW
			notificationManager.createNotificationChannel(new NotificationChannel("channel-01", "Channel Name", 2));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel-01")
			.setOngoing(true).setAutoCancel(false)
			.setSmallIcon(R.drawable.ref_music_mediaplayer_notification_icon)
			.setContentTitle(trackTitle2)
			.setContentText(albumTitle);
		notification = builder.build();

		// Ticker text is set only for a new track, so updates such as play/pause toggles do not
		// announce again.
		if (isNewTrack) {
			notification.tickerText = notiTickerText;
		} else {
			notification.tickerText = null;
		}

		RemoteViews notificationMinView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_layout_expanded);

		if (artworkUrl != null) {
			// A recycled bitmap cannot be drawn, so it is treated as a cache miss.
			if (artworkUrl.equals(lastArtworkUrl) && cachedArtwork != null && !cachedArtwork.isRecycled()) {
				notificationView.setImageViewBitmap(R.id.notification_image, cachedArtwork);
				notificationMinView.setImageViewBitmap(R.id.notification_image, cachedArtwork);
			} else {
				// Cleared because lastArtworkUrl becomes the new URL at the end of this call;
				// otherwise the next call would match that URL and show the old bitmap. This
				// posting goes out without artwork.
				cachedArtwork = null;
				new Handler(Looper.getMainLooper()).post(
					new ArtworkLoadRunnable(
						context,
						artworkUrl,
						playbackStatus,
						hasPrevious,
						hasNext,
						isNewTrack,
						controlsEnabled
					)
				);
			}
		}


		// The bold span covers the whole title, from index 0 to its length.
		SpannableString spannableString = new SpannableString(trackTitle2);

		// 33 = SPAN_EXCLUSIVE_EXCLUSIVE
		spannableString.setSpan(
			new CustomTypefaceSpan("", Typeface.DEFAULT_BOLD),
			0,
			spannableString.length(),
			33
		);
		notificationView.setTextViewText(R.id.notification_track, spannableString);
		notificationView.setTextViewText(R.id.notification_album, albumTitle);
		notificationMinView.setTextViewText(R.id.notification_track, spannableString);
		notificationMinView.setTextViewText(R.id.notification_album, albumTitle);
		bindControl(notificationView, controlsEnabled, R.id.notification_play, "playpause", context);
		bindControl(notificationView, true, R.id.notification_close, "close", context);
		bindControl(notificationView, controlsEnabled && hasPrevious, R.id.notification_rewind, "previous", context);
		bindControl(notificationView, controlsEnabled && hasNext, R.id.notification_fastforward, "next", context);
		// The compact layout wires only the close button.
		bindControl(notificationMinView, true, R.id.notification_close, "close", context);
		notificationView.setImageViewResource(R.id.notification_play, switchButton);
		notificationView.setImageViewResource(R.id.notification_rewind, R.drawable.ic_rr);
		notificationView.setImageViewResource(R.id.notification_fastforward, R.drawable.ic_ff);

		// Both views are attached to the freshly built notification before notify, so the posted
		// notification carries them.
		setBigContentView(notificationView);
		setContentView(notificationMinView);
		notificationManager.notify(650, notification);

		// Stored after posting so that loadArtworkThenNotify can rebuild with these titles once
		// the image arrives; a null artworkUrl is stored as null.
		lastTrackTitle = trackTitle2;
		lastAlbumTitle = albumTitle;
		lastArtworkUrl = artworkUrl;
	}

	public static void showNotification(
		Context context,
		String artworkUrl,
		boolean playbackStatus,
		boolean hasPrevious,
		boolean hasNext,
		boolean isNewTrack,
		boolean controlsEnabled
	) {
		// Delegates to loadArtworkThenNotify, so the notification is posted only if the image
		// loads.
		loadArtworkThenNotify(context, artworkUrl, playbackStatus, hasPrevious, hasNext, isNewTrack, controlsEnabled);
	}

	public static String getLastAlbumTitle() {
		return lastAlbumTitle;
	}

	public static String getLastTrackTitle() {
		return lastTrackTitle;
	}

	public static void setLastArtworkUrl(String url) {
		lastArtworkUrl = url;
	}

	public static void setCachedArtwork(Bitmap bitmap) {
		cachedArtwork = bitmap;
	}

	public static void loadArtworkThenNotify(
		final Context context,
		final String artworkUrl,
		final boolean playbackStatus,
		final boolean hasPrevious,
		final boolean hasNext,
		final boolean isNewTrack,
		final boolean controlsEnabled
	) {
		ImageLoader.AvatarUrlDefaults.loadBitmap(
			context,
			artworkUrl,
			new RequestListener<Bitmap>() {
				@Override
				public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
					// Returning false lets Glide carry on with its default failure handling; the
					// notification is not rebuilt on failure.
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
					// Caching together with the URL first makes the rebuild below take the
					// cached-bitmap branch instead of starting another load.
					MediaNotificationHelper.setCachedArtwork(bitmap);
					MediaNotificationHelper.setLastArtworkUrl(artworkUrl);
					buildAndPostNotification(
						context,
						getLastTrackTitle(),
						getLastAlbumTitle(),
						playbackStatus,
						artworkUrl,
						hasPrevious,
						hasNext,
						isNewTrack,
						controlsEnabled
					);
					// Returning false leaves the bitmap to be delivered to the target as well.
					return false;
				}
			}
		);
	}

	@TargetApi(16)
	public static void setBigContentView(RemoteViews big) {
		notification.bigContentView = big;
	}

	public static void setContentView(RemoteViews views) {
		notification.contentView = views;
	}
}
