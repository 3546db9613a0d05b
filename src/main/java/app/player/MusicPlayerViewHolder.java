/*
 * Binds the music player screen's views and forwards their clicks and seek gestures to a
 * MediaPlayerService3, which must be set through setPlayerService first. updateTrackState is the
 * refresh entry point: it shows or hides controls, and updates the title, album, play/pause icon,
 * seek bar and elapsed and remaining times. It also starts the album image load and dims buttons
 * by state. The track id, artwork URL and extra text from the latest update are kept for openInfo.
 */
package app.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.glide.ImageLoader;
import app.glide.ImageScaleType;

import java.util.Locale;

import com.bumptech.glide.request.target.Target;

import uk.co.valroro.domain.music.player.service.MediaPlayerService3;
import uk.co.valroro.odins.R;

import com.bumptech.glide.load.engine.GlideException;

public class MusicPlayerViewHolder {
	public ProgressBar albumImageLoader;
	public ImageView fastForwardButton;
	public ImageView infoButton;
	public final Activity activity;

	/**
	 * lastExtra, lastImageUrl and trackId hold the values from the latest updateTrackState and
	 * feed openInfo.
	 */
	public String lastExtra = "";
	public String trackId;
	public ImageView playPauseButton;
	public ImageView albumImage;
	public TextView albumView;
	/**
	 * Mirrors the play/pause icon; updateTrackState changes the icon only when this value differs.
	 */
	public boolean playing = false;
	public int playResId = R.drawable.ic_play_music;
	public int pauseResId = R.drawable.ic_pause_music;
	/**
	 * Seek target in seek bar units, taken only from user drags and sent when the drag is
	 * released.
	 */
	public int pendingSeekPosition = 0;
	public ImageView repeatButton;
	/**
	 * Caches of the text last shown, so updateTrackState calls setText only when it changes.
	 */
	public String lastTitle = "";
	public String lastAlbum = "";
	public String lastSubtitle = "";
	public MediaPlayerService3 playerService;
	public String lastImageUrl = "";
	public SeekBar seekBar;
	public ImageView shuffleButton;
	public ImageView rewindButton;
	public ProgressBar trackProgressBar;
	public TextView titleView;
	public TextView timePlayedView;
	public TextView timeRemainView;
	public boolean controlsHidden = true;
	/**
	 * True while the user drags the seek bar; updateTrackState then leaves progress alone so the
	 * thumb does not jump back.
	 */
	public boolean userSeeking = false;

	public MusicPlayerViewHolder(Activity activity, View view) {
		this.activity = activity;
		albumImageLoader = view.findViewById(R.id.music_album_image_loader);
		playPauseButton = view.findViewById(R.id.music_playpause);
		trackProgressBar = view.findViewById(R.id.trackProgressBar);


		rewindButton = view.findViewById(R.id.music_rewind);
		fastForwardButton = view.findViewById(R.id.music_ffwd);

		albumImage = view.findViewById(R.id.music_album_image);

		shuffleButton = view.findViewById(R.id.music_shuffle);
		repeatButton = view.findViewById(R.id.music_repeat);
		timePlayedView = view.findViewById(R.id.track_time_played);
		timeRemainView = view.findViewById(R.id.track_time_remain);
		titleView = view.findViewById(R.id.track_title);
		albumView = view.findViewById(R.id.track_album);
		infoButton = view.findViewById(R.id.infobutton);
		infoButton.setOnClickListener(v -> onInfoClicked(v));

		seekBar = view.findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					userSeeking = false;
					// The seek is sent only when the drag ends, using the last progress the user
					// set.
					playerService.seekTo3(pendingSeekPosition);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					userSeeking = true;
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						pendingSeekPosition = progress;
					}
				}
			}
		);
		playPauseButton.setImageResource(playResId);
		playPauseButton.setOnClickListener(v -> onPlayPauseClicked(v));
		rewindButton.setOnClickListener(v -> onRewindClicked(v));
		fastForwardButton.setOnClickListener(v -> onFastForwardClicked(v));
		shuffleButton.setOnClickListener(v -> onShuffleClicked(v));
		repeatButton.setOnClickListener(v -> onRepeatClicked(v));
	}

	private void onPlayPauseClicked(View view) {
		// Play/pause does nothing while the position is 0 or less.
		if (playerService.getPlaybackPosition() > 0) {
			if (playing) {
				playerService.pausePlayback();
			} else {
				playerService.startPlayback();
			}
		}
	}

	private void onInfoClicked(View view) {
		openInfo();
	}

	private void onRewindClicked(View view) {
		playerService.skipToPrevious(false, false);
	}

	private void onFastForwardClicked(View view) {
		playerService.skipToNext(false);
	}

	private void onShuffleClicked(View view) {
		playerService.refreshPresenter();
	}

	private void onRepeatClicked(View view) {
		playerService.clearPlayback();
	}

	public void setPlayerService(MediaPlayerService3 playerService) {
		this.playerService = playerService;
	}

	public static String formatTime(Integer seconds) {
		if (seconds == null) {
			return "";
		} else {
			// Hours are dropped: 3725 seconds gives 3725 % 3600 / 60 = 2 minutes and 3725 % 60 = 5
			// seconds, shown as "02:05". Null yields an empty string.
			int minutes = seconds % 3600 / 60;
			seconds = seconds % 60;
			return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
		}
	}

	public static String formatTimeString(String duration) {
		// Throws NumberFormatException on non-numeric text; updateTrackState passes only integer
		// strings.
		return formatTime(Integer.parseInt(duration));
	}

	public final void setPlaybackReady(int bufferPercent) {
		// Any buffered amount above 0 counts as ready: play/pause and seeking are enabled and the
		// spinner is hidden.
		if (bufferPercent > 0) {
			playPauseButton.setVisibility(View.VISIBLE);
			trackProgressBar.setVisibility(View.GONE);
			seekBar.setEnabled(true);
		} else {
			playPauseButton.setVisibility(View.GONE);
			trackProgressBar.setVisibility(View.VISIBLE);
			seekBar.setEnabled(false);
		}
	}

	@SuppressLint("SetTextI18n")
	public void updateTrackState(
		boolean playbackStatus,
		int currentPosition,
		int totalDuration,
		int bufferPercent,
		String title,
		String subtitle,
		String imageUrl,
		int mediaType,
		String artworkUrl,
		String extra,
		String trackId,
		boolean hasNext,
		boolean hasPrevious,
		boolean shuffleEnabled,
		boolean repeatEnabled,
		boolean disableControls
	) {
		controlsHidden = disableControls;
		int visibility;
		// INVISIBLE rather than GONE keeps the hidden buttons' space in the layout.
		if (disableControls) {
			visibility = View.INVISIBLE;
		} else {
			visibility = View.VISIBLE;
		}

		shuffleButton.setVisibility(visibility);
		fastForwardButton.setVisibility(visibility);
		rewindButton.setVisibility(visibility);
		repeatButton.setVisibility(visibility);
		String albumTitle = subtitle;
		// bufferPercent is used for readiness and secondary progress.
		setPlaybackReady(bufferPercent);
		// When the subtitle equals the title, or both are null, the album line is blanked so the
		// title is not shown twice.
		if (TextUtils.equals(subtitle, title)) {
			albumTitle = "";
		}


		// A null title leaves the previous text in place.
		if (title != null && !lastTitle.equals(title)) {
			titleView.setText(title);
			lastTitle = title;
		}

		if (albumTitle != null && !lastAlbum.equals(albumTitle)) {
			albumView.setText(albumTitle);
			lastAlbum = albumTitle;
		}
		if (this.playing != playbackStatus) {
			if (playbackStatus) {
				playPauseButton.setImageResource(pauseResId);
			} else {
				playPauseButton.setImageResource(playResId);
			}
			playing = playbackStatus;
		}


		// The max is updated on every call, even mid-drag; progress and secondary progress are
		// left alone while userSeeking is true.
		seekBar.setMax(totalDuration);
		if (!userSeeking) {
			seekBar.setProgress(currentPosition);
			// The division happens before the multiplication: 250000 with 40 gives 2500 * 40 =
			// 100000, and any total under 100 gives 0.
			seekBar.setSecondaryProgress((totalDuration / 100) * bufferPercent);
		}
		// Positions are in milliseconds and are turned into whole seconds: 65432 ms gives 65 s,
		// shown as "01:05".
		timePlayedView.setText(formatTimeString(currentPosition / 1000 + ""));
		// At or past the end, the remaining time is fixed at "0:00"; otherwise it gets a minus
		// prefix, so 180000 and 60000 give "-02:00".
		if (totalDuration <= currentPosition) {
			timeRemainView.setText("0:00");
		} else {
			timeRemainView.setText(
				"-" +
				formatTimeString(
					((totalDuration - currentPosition) / 1000) + ""
				)
			);
		}

		// The spinner is shown while Glide loads and is hidden on either callback; returning false
		// lets Glide carry on with its normal handling.
		if (imageUrl != null && !imageUrl.isEmpty()) {
			albumImageLoader.setVisibility(View.VISIBLE);
			ImageLoader.AvatarUrlDefaults.loadImage(
				imageUrl,
				albumImage,
				ImageScaleType.PLAIN,
				null,
				new com.bumptech.glide.request.RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
						albumImageLoader.setVisibility(View.GONE);
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
						albumImageLoader.setVisibility(View.GONE);
						return false;
					}
				}
			);
		}

		this.lastExtra = extra;
		// These fields are assigned before the test below, so lastImageUrl and lastExtra there
		// hold the new values.
		this.lastImageUrl = artworkUrl;
		this.trackId = trackId;
		// Shown when the artwork URL or the extra is non-empty and not "[]"; nothing in this class
		// hides the button again.
		if ((artworkUrl != null && !artworkUrl.equals("[]") && !lastImageUrl.isEmpty()) || (extra != null && !lastExtra.equals("[]") && !extra.isEmpty())) {
			infoButton.setVisibility(View.VISIBLE);
		}
		// Fast forward stays fully opaque while shuffle is on, even with no next track; the other
		// buttons drop to 20% when unavailable or off.
		if (hasNext) {
			fastForwardButton.setAlpha(1f);
		} else if (shuffleEnabled) {
			fastForwardButton.setAlpha(1f);
		} else {
			fastForwardButton.setAlpha(.2f);
		}
		if (hasPrevious) {
			rewindButton.setAlpha(1f);
		} else {
			rewindButton.setAlpha(.2f);
		}
		if (shuffleEnabled) {
			shuffleButton.setAlpha(1f);
		} else {
			shuffleButton.setAlpha(.2f);
		}
		if (repeatEnabled) {
			repeatButton.setAlpha(1f);
		} else {
			repeatButton.setAlpha(.2f);
		}
	}

	public void openInfo() {
		// Uses the values stored by the latest updateTrackState; before any update, trackId is
		// null and the strings are empty.
		ScrollingTextDialogs.showScrollingTextDialog(
			activity,
			trackId,
			lastImageUrl,
			lastExtra
		);
	}
}
