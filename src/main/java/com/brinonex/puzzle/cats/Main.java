/*
 * Hosts the selection screen in its container, acts on the screen's "play" and "buy" actions, and
 * owns the click sounds and the looping music. onCreate first copies the saved music and sound
 * flags into the static Settings fields, then loads the two click samples, and adds the selection
 * fragment only on a fresh start. The music player exists only between onResume and onPause:
 * musicStartStop creates it, and musicStop releases it. The static instance gives other code
 * access to playClick, saveSettings and musicStartStop.
 */
package com.brinonex.puzzle.cats;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.SparseIntArray;

import com.brinonex.puzzle.cats.classes.Settings;
import com.brinonex.puzzleengine.FragmentPuzzle;

/**
 * The start: shows FragmentSelect, plays the sounds and the music, and carries out its actions.
 */
public class Main extends FragmentActivity implements FragmentSelect.OnActionListener {
	
	/**
	 * Reassigned in every onCreate, so it refers to the most recently created Main; nothing clears
	 * it when the activity is destroyed.
	 */
	private static Main instance;
	
	/**
	 * At most two samples play at once; the pool is released in onDestroy, so playClick must not
	 * run after that.
	 */
	private SoundPool soundPool;
	//Raw resource id to SoundPool id
	private SparseIntArray sounds = new SparseIntArray();
	/**
	 * Null whenever no music plays; musicStartStop relies on this to avoid creating a second
	 * player.
	 */
	private MediaPlayer music;
	
	public static Main getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);
		
		//Settings saved by saveSettings
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key keeps the field's current value, so on a first launch both flags stay
		// true.
		Settings.MUSIC_ENABLED = preferences.getBoolean("music", Settings.MUSIC_ENABLED);
		Settings.SOUND_ENABLED = preferences.getBoolean("sound", Settings.SOUND_ENABLED);
		
		//Click sounds
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// The map is keyed by raw resource id, so callers pass R.raw ids to playClick rather than
		// the pool ids that load returns.
		sounds.put(R.raw.click1, soundPool.load(this, R.raw.click1, 1));
		sounds.put(R.raw.click2, soundPool.load(this, R.raw.click2, 1));
		
		// Null only on first creation; after a restore the fragment manager brings FragmentSelect
		// back itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentSelect(), FragmentSelect.TAG).commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With music enabled, this recreates the player that onPause released.
		musicStartStop();
	}
	
	@Override
	protected void onPause() {
		//Music plays only while Main is in front
		musicStop();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}
	
	public Drawable getBackground() {
		return getResources().getDrawable(R.drawable.background);
	}
	
	public void playClick(int id) {
		if (Settings.SOUND_ENABLED) {
			// An id that was never loaded maps to SparseIntArray's default of 0. The arguments are
			// full left and right volume, priority 0, no repeat and normal rate.
			soundPool.play(sounds.get(id), 1, 1, 0, 0, 1);
		}
	}
	
	public void saveSettings(String key, boolean value) {
		// commit writes synchronously, so values stored under "music" and "sound" are in place for
		// the next onCreate.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, value).commit();
	}
	
	//Starts the looping music while it is enabled, stops it otherwise
	public void musicStartStop() {
		// The null check makes repeated calls while music is enabled do nothing, so a second
		// resume never starts a second track.
		if (Settings.MUSIC_ENABLED && music == null) {
			music = MediaPlayer.create(this, R.raw.music);
			music.setLooping(true);
			music.start();
		} else if (!Settings.MUSIC_ENABLED) {
			musicStop();
		}
	}
	
	private void musicStop() {
		if (music != null) {
			// After release the player can't be reused, so the field is cleared and the next start
			// creates a new one.
			music.release();
			music = null;
		}
	}
	
	@Override
	public void OnAction(Bundle data) {
		String action = data.getString("action");
		if (action.equals("play")) {
			//The puzzle engine takes the selection's place, back returns to it
			FragmentPuzzle puzzle = new FragmentPuzzle();
			// The bundle from the selection screen is passed through unchanged, so keys it sets,
			// such as "file" and "level", reach the engine.
			puzzle.setArguments(data);
			//Photo results arrive before onResume, when the state is already saved
			getSupportFragmentManager().beginTransaction().replace(R.id.container, puzzle).addToBackStack(null).commitAllowingStateLoss();
		} else if (action.equals("buy")) {
			new AlertDialog.Builder(this)
				.setMessage(R.string.buy_text)
				.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The store link is built from this app's own package name; when no
							// app can handle it, the exception is caught and only the dialog
							// closes.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						} catch (ActivityNotFoundException anfe) {
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		}
	}
}
