/*
 * Keeps one static, process-wide queue of MediaPlayer instances and plays them one after another.
 * Callers enqueue clips by name and type, either bundled assets or downloaded files, then call
 * playQueuedAudio. Each completion releases its player and starts the next head of the queue until
 * the queue is empty, and audio focus is given up after each clip, on error and when the queue
 * runs dry. A persisted enabled flag gates every enqueue and play call; when it is off those calls
 * stop and clear everything instead. initialize must run first, because the list, audio manager,
 * activity and preferences are only set there.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.util.Log;

import co.melrarix.app.LegacyModules.Constants.AudioConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioUtil {
	
	private final static String TAG = "AudioUtil";
	
	/**
	 * The player now playing, or null between clips; set by playQueuedAudio and cleared on
	 * completion, prepare failure or stopAndClearAudio.
	 */
	private static MediaPlayer _activeMediaPlayer = null;
	/**
	 * FIFO queue: enqueueAudio appends at the end and playQueuedAudio takes index 0. Entries have
	 * a data source set but are prepared only when they reach the head.
	 */
	private static ArrayList<MediaPlayer> _audioList;
	private static AudioUtil _singleton;
	private static Activity _activity;
	private static AudioManager _audioManager;
	private static SharedPreferences _sharedPrefs;
	
	private static final String AUDIO_PREFERENCES_KEY = "AUDIO_PREFERENCES_KEY";
	private static final String AUDIO_ENABLED_KEY = "AUDIO_ENABLED_KEY";
	/**
	 * In-memory copy of the persisted flag; enqueue and play check this field, not the
	 * preferences.
	 */
	private static boolean _enabled;
	
	public static void initialize(Activity activity) {
		_activity = activity;
		_singleton = new AudioUtil();
		_audioList = new ArrayList<MediaPlayer>();
		// Must follow the assignments above, since SINGLETON() needs _singleton and
		// createAudioManager reads _activity.
		_audioManager = SINGLETON().createAudioManager();
		_sharedPrefs = activity.getSharedPreferences(AUDIO_PREFERENCES_KEY, Context.MODE_PRIVATE);
		// Defaults to enabled when nothing has been stored yet.
		_enabled = _sharedPrefs.getBoolean(AUDIO_ENABLED_KEY, true);
	}
	
	public static AudioUtil SINGLETON() {
		// Returns null before initialize; playQueuedAudio dereferences the result directly, so
		// that path needs initialize to have run.
		if (_singleton == null) {
			System.out.println("Error audio helper not initialized, call Initialize first");
			return null;
		} 
		else {
			return _singleton;
		}
	}
	
	private AudioManager createAudioManager() {
		return (AudioManager)_activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
	}

	private OnAudioFocusChangeListener createAudioFocusChangeListener() {
	
		// The listener body is empty, so focus loss or regain never pauses, ducks or resumes the
		// active player.
		return new OnAudioFocusChangeListener() {
			
			@Override
			public void onAudioFocusChange(int focusChange) {
			}
			
			};
	}
	
	private int requestAudioFocus(AudioManager audioManager, OnAudioFocusChangeListener audioFocusListener) {
		
		// Asks for transient focus on the music stream with ducking allowed; the caller compares
		// the result with AUDIOFOCUS_REQUEST_GRANTED.
		return audioManager.requestAudioFocus(audioFocusListener,
			    AudioManager.STREAM_MUSIC,
			    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
	}
	
	
	public static void enqueueRandomAudio(String[] audioFiles, String bundleOrDownloaded) {
		String audioFile =  FileUtil.getRandomFileName(audioFiles);
		enqueueAudio(audioFile, bundleOrDownloaded);
	}	
	
	public static void enqueueAudio(String audio, String bundleOrDownloaded) {
		
		Log.d(TAG, "Enqueuing audio " + audio + " of type: " + bundleOrDownloaded);
		
		// Disabling also flushes anything queued earlier and stops the active clip, so nothing
		// stale plays if audio is later re-enabled.
		if (!_enabled) {
			Log.d(TAG, "Audio disabled, not enqueuing audio and clearing queued");
			stopAndClearAudio();
			return;
		}
		
		MediaPlayer mp = getMediaPlayerWithFileAndType(audio, bundleOrDownloaded);
		
		// A missing or unreadable file yields null; it is logged and skipped, so this path never
		// adds null to the queue.
		if (mp == null) {
			Log.e(TAG, "Audio file not found: " + audio + " of type " + bundleOrDownloaded);
			return;
		}
		
		_audioList.add(mp);
	}
	
	public static void enqueueAudioFromJSON(String data){
		
		Log.d(TAG, "Enqueuing audio from json " + data);

		if (!_enabled) {
			Log.d(TAG, "Audio disabled, not enqueuing audio and clearing queued");
			stopAndClearAudio();
			return;
		}
		
		try {
			
			// Expected shape is {"audio":[{"path":"...","type":"..."}, ...]}; entries go through
			// enqueueAudio in array order.
			JSONObject jobj = new JSONObject(data);
			JSONArray arrayJson = jobj.getJSONArray("audio");
			
			for (int i = 0; i < arrayJson.length(); i++) {
				JSONObject obj = (JSONObject)arrayJson.get(i);
				String audioPathOrDirWithFile = obj.getString("path");
				String type = obj.getString("type");
				enqueueAudio(audioPathOrDirWithFile, type);
			}
			
		} catch (Exception e) {
			// Any error stops the loop, but entries enqueued before it stay queued; e.g. if the
			// third element lacks "type", the first two remain.
			System.err.println("JSON parsing error " + e.getMessage());
		}
	}

	public static void playQueuedAudio() {
		
		if (!_enabled) {
			Log.d(TAG, "Audio disabled, not playing audio and clearing queued");
			stopAndClearAudio();
			return;
		}
		
		// A new listener is made on every call; the same instance is passed to abandonAudioFocus
		// below and in the completion callback so this call's request is the one released.
		final OnAudioFocusChangeListener audioFocusListener = SINGLETON().createAudioFocusChangeListener();
		
		final int result = SINGLETON().requestAudioFocus(_audioManager, audioFocusListener);
										    	
		//Before trying to get new media player, make sure last played audio is done with focus if queue is empty		
		if(_audioList.isEmpty()) {
			// This is also where the chain ends: the last completion callback calls back in with
			// an empty queue, and the focus just requested is released.
			_audioManager.abandonAudioFocus(audioFocusListener);
			return;
		}
		
		// When focus is refused the head of the queue stays in place, so a later call can still
		// play it.
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
		    System.err.println("Could not gain audio focus, not playing audio");
		    return;
		}
	
		
		try {
			
			// The head is removed before prepare, so a clip that fails to prepare is dropped
			// rather than retried.
			_activeMediaPlayer = _audioList.get(0);
			_audioList.remove(0);
			
			if (_activeMediaPlayer == null) {
				stopAndClearAudio();
				return;
			}
			
			_activeMediaPlayer.prepare();
			
			_activeMediaPlayer.start();
			// Chains playback: on finish this releases the player and recurses, which requests
			// focus again and plays the next head until the queue is empty.
			_activeMediaPlayer.setOnCompletionListener(new OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					_audioManager.abandonAudioFocus(audioFocusListener);
					mp.release();
					_activeMediaPlayer = null;
					playQueuedAudio();
					
				}
				
			});
			
		} catch (IOException e) {
			Log.d(TAG, "Unable to open media file: " + e.getMessage());
			// After a failed prepare the rest of the queue is left as is, and nothing plays until
			// playQueuedAudio is called again.
			_activeMediaPlayer.release();
			_activeMediaPlayer = null;
			_audioManager.abandonAudioFocus(audioFocusListener);
		}
	}
	
	public static void stopAndClearAudio() {
		
		// stop is called only on a playing player; release runs either way, and every queued
		// player is released before the list is emptied.
		if (_activeMediaPlayer != null && _activeMediaPlayer.isPlaying())
			_activeMediaPlayer.stop();
		if (_activeMediaPlayer != null)
			_activeMediaPlayer.release();
		for (MediaPlayer queued : _audioList)
			if (queued != null) queued.release();
		
		_audioList.clear();
		_activeMediaPlayer = null;		
	}
	
	
	private static MediaPlayer getMediaPlayerWithBundledAudioFile(String fileName) {
		
		MediaPlayer mediaPlayer = new MediaPlayer();
		
		Log.d(TAG, "Getting bundled media player from " + fileName);
		
	 	try {
        
			// Bundled names are given without extension; e.g. "click" opens AUDIO_BUNDLED_PATH +
			// "click.mp3" from the app assets.
			String fullFileName = fileName + ".mp3";
        	String path = AudioConstants.AUDIO_BUNDLED_PATH + fullFileName;
			AssetFileDescriptor afdd = _activity.getAssets().openFd(path);
			
			Log.d(TAG, "Playing audio " + path);
        	
        	mediaPlayer.setDataSource(afdd.getFileDescriptor(), afdd.getStartOffset(), afdd.getLength());
        	afdd.close();
            
        } catch (IOException e) {
            System.out.println("Error bundled file not found ");
            e.printStackTrace();
            // On failure the player is released and null is returned, which enqueueAudio logs as
            // file not found.
            mediaPlayer.release();
            mediaPlayer = null;
        }
	 	
	 	return mediaPlayer;
		
	}
	
	private static MediaPlayer getMediaPlayerWithDownloadedAudioFile(String pathDir){
		
		MediaPlayer mediaPlayer = new MediaPlayer();
		
		Log.d(TAG, "Getting downloaded media player for downloaded audio " + pathDir);
		
        //Get correct file path for device
		String path = getLocalAudioPathNameFromURL(pathDir);
		// Only the last path segment of pathDir is used, so the local file must carry the same
		// name as the remote one.
		Uri uri = Uri.fromFile(new File(path)); 
		
		try {
			
			Log.d(TAG, "Uri is: " + uri);
			mediaPlayer.setDataSource(_activity, uri);
		
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Could not find downloaded audio at path: " + path);
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		return mediaPlayer;
	}
	
	// Maps an audio URL to the file of the same name in the app's Documents directory
	private static String getLocalAudioPathNameFromURL(String audioFileURL) {
	
		// Takes the text after the last slash; e.g. "a/b/song.mp3" gives "song.mp3". Since split
		// drops trailing empty strings, "a/b/" gives "b".
		String[] components = audioFileURL.split("/");
		String audioName = components[components.length - 1];
		Log.d(TAG, "Parsed audio file name as: " + audioName);
		return AudioConstants.AUDIO_DOWNLOADED_PATH + audioName;
		
	}
	
	private static MediaPlayer getMediaPlayerWithFileAndType(String fileName, String bundleOrDownload) {
		// Only an exact match with AUDIO_TYPE_BUNDLED selects assets; any other type string is
		// treated as downloaded, and a null type throws NullPointerException.
		return  bundleOrDownload.equals(AudioConstants.AUDIO_TYPE_BUNDLED) ? getMediaPlayerWithBundledAudioFile(fileName) : getMediaPlayerWithDownloadedAudioFile(fileName);
	}
	
	/*
	 * Persist audio toggle option to shared preferences 
	 */
	public static void toggleAudioEnabled() {
		
		// commit writes synchronously. Turning audio off does not stop the current clip here; the
		// next enqueue or play call does that.
		_enabled = !_enabled;
		Editor sharedPrefEditor = _sharedPrefs.edit();
		sharedPrefEditor.putBoolean(AUDIO_ENABLED_KEY, _enabled);
		sharedPrefEditor.commit();
	}
	
	public static boolean isAudioEnabled() {
		// Reads the stored value rather than _enabled; initialize and toggleAudioEnabled keep the
		// two in step.
		return _sharedPrefs.getBoolean(AUDIO_ENABLED_KEY, true);
	}
	
}
