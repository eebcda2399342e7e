package com.ixderex.mp3.android.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.ixderex.mp3.android.utils.MyLogger;

import java.io.IOException;

/**
 * 负责与MediaPlayer进行交互
 * 
 */
public class LocalPlayer {

	private static MyLogger logger = MyLogger.getLogger("LocalPlayer");
	public static interface OnCompletionListener {
		void onCompletion();
	}
	
	public static interface OnPreparedListener {
		void onPrepared();
	}
	
	public static interface OnErrorListener {
		boolean onError(int what, int extra);
	}
	
	private OnPreparedListener preparedListener;
	private OnErrorListener errorListener;
	private OnCompletionListener completionListener;
	
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * True only after prepare() returned or onPrepared fired; duration() reports -1 while false.
	 */
	private boolean initialized = false;
	/**
	 * Cleared only by reset(); while set, duration, position and seek all return -1.
	 */
	private boolean hasError = false;
	
	private Context context;
	
	public LocalPlayer(Context ctx) {
		context = ctx;
		// A partial wake lock keeps the CPU running during playback with the screen off.
		mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
	}
	
	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}
	
	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}
	
	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}
	
	public void setDataSource(String path) {
		try {
			reset();
			// Only the async path notifies preparedListener; here initialized is set directly
			// after prepare() returns.
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnCompletionListener(completionHandler);
			mediaPlayer.setOnErrorListener(errorHandler);
			if (path.startsWith("content://")) {
				mediaPlayer.setDataSource(context, Uri.parse(path));
			} else {
				mediaPlayer.setDataSource(path);
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
		} catch (IOException ex) {
			initialized = false;
			return;
		} catch (IllegalArgumentException ex) {
			initialized = false;
			return;
		}
		initialized = true;
	}
	
	public void setDataSourceAsync(String path) {
		logger.d("+++setDataSourceAsync,path:"+path);
		try {
			reset();
			mediaPlayer.setOnPreparedListener(preparedHandler);
			mediaPlayer.setOnCompletionListener(completionHandler);
			mediaPlayer.setOnErrorListener(errorHandler);
			if (path.startsWith("content://")) {
				mediaPlayer.setDataSource(context, Uri.parse(path));
			} else {
				mediaPlayer.setDataSource(path);
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Returns at once; initialized stays false until preparedHandler runs.
			mediaPlayer.prepareAsync();
		} catch (IOException ex) {
			initialized = false;
		} catch (IllegalArgumentException ex) {
			initialized = false;
		}
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	private void reset() {
		// Clearing hasError here keeps a previous track's error from making position and seek
		// return -1 for the new one.
		initialized = false;
		hasError = false;
		mediaPlayer.reset();
	}

	public void start() {
		mediaPlayer.start();
	}
	
	public void pause() {
		mediaPlayer.pause();
	}
	
	public void resume() {
		mediaPlayer.start();
	}
	
	public void stop() {
		mediaPlayer.stop();
	}
	
	public void release() {
		stop();
		mediaPlayer.release();
		initialized = false;
	}
	
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}
	
	public long duration() {
		return hasError || !isInitialized() ? -1 : mediaPlayer
				.getDuration();
	}

	public long position() {
		return hasError ? -1 : mediaPlayer.getCurrentPosition();
	}

	/**
	 * Seeking also starts playback, so a paused track resumes. The millisecond value is narrowed
	 * to int, and the requested position is returned rather than the one reached.
	 */
	public long seek(long whereto) {
		if (hasError) {
			return -1;
		} else {
			mediaPlayer.seekTo((int) whereto);
			start();
		}
		return whereto;
	}
	
	public void setVolume(float vol) {
		mediaPlayer.setVolume(vol, vol);
	}

	/**
	 * Returns 0 below API level 9.
	 */
	public int getSessionId() {
		// getAudioSessionId added in API 9
		return (Build.VERSION.SDK_INT >= 9) ? mediaPlayer.getAudioSessionId() : 0;
	}
	
	
	MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (completionListener != null) {
				completionListener.onCompletion();
			}
		}
	};

	
	MediaPlayer.OnPreparedListener preparedHandler = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
             // Set before notifying, so the listener can already read a real duration().
             initialized = true;
             if (preparedListener != null) {
            	 preparedListener.onPrepared();
            }  
		}
		
	};
	
	MediaPlayer.OnErrorListener errorHandler = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Set first, so position and seek report -1 from here on.
			hasError = true;
			switch (what) {
				// Both branches release the player and replace it. Only this branch restores the
				// wake mode on the new instance.
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					initialized = false;
					mediaPlayer.release();
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				default:
					initialized = false;
					mediaPlayer.release();
					mediaPlayer = new MediaPlayer();
					break;
			}
			// The returned value tells MediaPlayer whether the error was handled. Returning true
			// without a listener stops MediaPlayer from also calling the completion callback.
			if (errorListener != null) {
				return errorListener.onError(what, extra);
			} else {
				return true;
			}
		}
	};
}
