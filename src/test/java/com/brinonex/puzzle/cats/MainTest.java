/*
 * Drives Main and its selection screen through the real activity lifecycle under Robolectric, and
 * checks the results through views, the static Settings fields, the default preferences, the
 * shadows of SoundPool and MediaPlayer, and the intents that were started. setUp restores every
 * Settings field, mounts storage, gives media playback a duration and registers MediaProvider, so
 * no test depends on another's changes. launch builds Main up to the resumed state and then runs
 * the main looper, and click runs the looper after each click, so posted work is done before any
 * assertion. The remaining helpers read private fields of Main through reflection and consume
 * started intents one at a time.
 */
package com.brinonex.puzzle.cats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinonex.puzzle.cats.classes.Settings;
import com.brinonex.puzzleengine.FragmentPuzzle;
import com.google.ads.AdView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the selection screen does, each through Main as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainTest {
	
	/**
	 * Rebuilt by each launch, so a test that launches twice keeps only the latest activity.
	 */
	private ActivityController<Main> controller;
	private Main main;
	/**
	 * Kept so tests can read which path the screen asked the media store to scan.
	 */
	private MediaProvider media;
	
	//The device's media store: scans the camera's file and gives a picked image's file path
	public static class MediaProvider extends ContentProvider {
		
		/**
		 * Last argument passed to call, that is, the file path handed over for scanning.
		 */
		String scanned;
		
		@Override
		public boolean onCreate() {
			return true;
		}
		
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name is ignored; every call records its argument and answers with the
			// same media URI.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			//An image it no longer holds has no row
			if (uri.getLastPathSegment().equals("gone")) return new MatrixCursor(projection);
			// A single projected column is filled with a path built from the URI's last segment,
			// so a URI ending in 7 gives the path the gallery test expects.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
			return cursor;
		}
		
		@Override
		public String getType(Uri uri) {
			return null;
		}
		
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}
		
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
		
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
	
	@Before
	public void setUp() {
		// Settings fields are static, so a value changed by one test would otherwise carry into
		// the next.
		Settings.MUSIC_ENABLED = true;
		Settings.SOUND_ENABLED = true;
		Settings.IS_PREMIUM = false;
		Settings.MODE_USUAL_LEVEL = 0;
		Settings.PAGE_LEVEL2 = 0;
		// Mounted storage enables both the camera tile and the gallery tile;
		// photoTilesFollowTheStorageState overrides this before each of its launches.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports a 1000 ms duration and no preparation delay, so creating the
		// music player under the shadow succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		//Pages are built as soon as the main looper runs
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}
	
	private void launch() {
		// setup runs create, start, resume and makes the window visible, so onResume has already
		// started the music.
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		idle();
	}
	
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private static void click(View v) {
		// Only the click is performed here; idle then lets the listener's posted work finish.
		v.performClick();
		idle();
	}
	
	private <T extends View> T view(int id) {
		return main.findViewById(id);
	}
	
	private View tag(Object tag) {
		return main.getWindow().getDecorView().findViewWithTag(tag);
	}
	
	private ViewPager pager() {
		return view(R.id.pager);
	}
	
	private void page(int page) {
		// false turns off the scroll animation, so the page changes at once and the pager's
		// listeners fire before idle returns.
		pager().setCurrentItem(page, false);
		idle();
	}
	
	private static int icon(View v) {
		// Reads the resource id that the ImageView's drawable was created from, so icons can be
		// compared by R.drawable id.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}
	
	private static int tile(View v) {
		// The image must be a BitmapDrawable whose bitmap was decoded from a resource; a cat tile
		// decoded from an asset carries no resource id.
		return shadowOf(((BitmapDrawable) ((ImageView) v.findViewById(R.id.image)).getDrawable()).getBitmap()).getCreatedFromResId();
	}
	
	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
	
	private boolean clicked(int raw) {
		// wasResourcePlayed matches raw resource ids, so checks use R.raw ids rather than the pool
		// ids kept in Main's map.
		return shadowOf((SoundPool) ReflectionHelpers.getField(main, "soundPool")).wasResourcePlayed(raw);
	}
	
	private MediaPlayer music() {
		return ReflectionHelpers.getField(main, "music");
	}
	
	//Arguments of the puzzle engine, when it shows
	private Bundle played() {
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
		// Null while the container still holds the selection screen, so assertNull(played()) means
		// no game started.
		return fragment instanceof FragmentPuzzle ? fragment.getArguments() : null;
	}
	
	private Intent startedForResult() {
		// Each call consumes one recorded start, so a later call sees the next one.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}
	
	@Test
	public void startShowsTheSelectionOnTheSavedPage() {
		// Page 2 and level 1 (medium) are set before launch, together with music off in the
		// preferences, to check that each is shown.
		Settings.PAGE_LEVEL2 = 2;
		Settings.MODE_USUAL_LEVEL = 1;
		preferences().edit().putBoolean("music", false).commit();
		launch();
		assertEquals(2, pager().getCurrentItem());
		LinearLayout dots = view(R.id.layoutDots);
		// Five pages give five dots, and only the dot at index 2 uses the selected drawable.
		assertEquals(5, dots.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(i == 2 ? R.drawable.dot_selected : R.drawable.dot, icon(dots.getChildAt(i)));
		}
		assertEquals(R.drawable.ic_easy_off, icon(view(R.id.btnEasy)));
		assertEquals(R.drawable.ic_medium, icon(view(R.id.btnMedium)));
		assertEquals(R.drawable.ic_music_off, icon(view(R.id.btnMusic)));
		assertEquals(R.drawable.ic_sound_on, icon(view(R.id.btnSound)));
		for (int id : new int[] {R.id.btnClose, R.id.btnShare, R.id.btnAdv}) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
		}
		ViewGroup content = view(R.id.layoutContent);
		assertEquals(R.drawable.background, shadowOf(content.getBackground()).getCreatedFromResId());
		// Without premium, the ad view is the first child of the content layout.
		assertTrue(content.getChildAt(0) instanceof AdView);
	}
	
	@Test
	public void pagesShowTwelveCatsAndAreStored() {
		launch();
		for (int page = 0; page < 3; page++) {
			page(page);
			// Page p holds tags 12p to 12p+11; for example, page 2 holds 24 to 35.
			for (int i = page * 12; i < page * 12 + 12; i++) {
				assertNotNull(((ImageView) tag(i).findViewById(R.id.image)).getDrawable());
			}
		}
		// The page visited last, 2, is the one stored in Settings.
		assertEquals(2, Settings.PAGE_LEVEL2);
	}
	
	@Test
	public void storeLinksPageHidesTheDifficultyUntilLeft() {
		launch();
		page(4);
		// Waits one second of looper time so that the delayed hiding of the difficulty row has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, view(R.id.layoutComplexity).getVisibility());
		// A click on the hidden row leaves the level at its reset value of 0.
		click(view(R.id.btnHard));
		assertEquals(0, Settings.MODE_USUAL_LEVEL);
		page(3);
		assertEquals(View.VISIBLE, view(R.id.layoutComplexity).getVisibility());
		click(view(R.id.btnHard));
		assertEquals(2, Settings.MODE_USUAL_LEVEL);
	}
	
	@Test
	public void difficultyLightsItsIconAndIsSentWithPlay() {
		launch();
		int[] buttons = {R.id.btnEasy, R.id.btnMedium, R.id.btnHard, R.id.btnVeryHard};
		int[] lit = {R.drawable.ic_easy, R.drawable.ic_medium, R.drawable.ic_hard, R.drawable.ic_very_hard};
		// The sequence covers a step forward, a jump back to easy and a jump to very hard; after
		// each click, exactly one of the four icons is lit.
		for (int level : new int[] {1, 2, 3, 0, 3}) {
			click(view(buttons[level]));
			assertEquals(level, Settings.MODE_USUAL_LEVEL);
			for (int i = 0; i < 4; i++) {
				assertEquals(i == level, icon(view(buttons[i])) == lit[i]);
			}
		}
		assertTrue(clicked(R.raw.click2));
		// Tag 5 is a cat on page 0, and the play bundle carries the last chosen level, 3.
		click(tag(5));
		assertEquals(3, played().getInt("level"));
	}
	
	@Test
	public void musicFlipsIsSavedAndPlaysOnlyInFront() {
		launch();
		assertTrue(music().isPlaying());
		// Turning music off both saves false and releases the player.
		click(view(R.id.btnMusic));
		assertFalse(Settings.MUSIC_ENABLED);
		assertEquals(R.drawable.ic_music_off, icon(view(R.id.btnMusic)));
		assertFalse(preferences().getBoolean("music", true));
		assertNull(music());
		click(view(R.id.btnMusic));
		assertTrue(preferences().getBoolean("music", false));
		assertTrue(music().isPlaying());
		// Pausing releases the player, and resuming recreates it while music stays enabled.
		controller.pause();
		assertNull(music());
		controller.resume();
		assertTrue(music().isPlaying());
	}
	
	@Test
	public void soundFlipsIsSavedAndSilencesClicks() {
		launch();
		click(view(R.id.btnSound));
		assertFalse(Settings.SOUND_ENABLED);
		assertEquals(R.drawable.ic_sound_off, icon(view(R.id.btnSound)));
		assertFalse(preferences().getBoolean("sound", true));
		// A difficulty click, which otherwise plays click2, and a cat click, which otherwise plays
		// click1, stay silent.
		click(view(R.id.btnEasy));
		click(tag(0));
		assertFalse(clicked(R.raw.click1));
		assertFalse(clicked(R.raw.click2));
	}
	
	@Test
	public void musicAndSoundSurviveARestart() {
		launch();
		click(view(R.id.btnMusic));
		click(view(R.id.btnSound));
		// The first activity is fully destroyed before the relaunch, so its pool and player are
		// gone.
		controller.pause().stop().destroy();
		//A new process starts with the defaults
		Settings.MUSIC_ENABLED = true;
		Settings.SOUND_ENABLED = true;
		launch();
		assertFalse(Settings.MUSIC_ENABLED);
		assertFalse(Settings.SOUND_ENABLED);
		assertEquals(R.drawable.ic_music_off, icon(view(R.id.btnMusic)));
		assertEquals(R.drawable.ic_sound_off, icon(view(R.id.btnSound)));
		// Music restored as off means onResume never creates a player.
		assertNull(music());
	}
	
	@Test
	public void catTilePlaysAndBackReturnsToItsPage() {
		launch();
		page(2);
		click(tag(30));
		Bundle data = played();
		// Tag 30 plays the asset cat31.jpg with imageIndex 31, the tag plus one.
		assertEquals("cat31.jpg", data.getString("file"));
		assertEquals(31, data.getInt("imageIndex"));
		// -1 as the default tells a missing level apart from the easy level 0.
		assertEquals(0, data.getInt("level", -1));
		assertTrue(clicked(R.raw.click1));
		// Back pops the transaction that OnAction added to the back stack, bringing the selection
		// screen back on the same page.
		main.onBackPressed();
		idle();
		assertNull(played());
		assertEquals(2, pager().getCurrentItem());
		assertNotNull(tag(30));
	}
	
	@Test
	public void cameraPhotoIsPlayed() {
		launch();
		page(3);
		// On page 3, tag 36 is the camera tile and tag 37 is the gallery tile.
		click(tag(36));
		Intent intent = startedForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		//The photo's file, handed on as EXTRA_OUTPUT
		String capture = new File(Environment.getExternalStorageDirectory(), "puzzle-cats.jpg").getPath();
		// The screen must hand this path to the media store, whose provider records it in scanned.
		assertEquals(capture, media.scanned);
		// The camera returns no data intent, so the path chosen before the capture is what gets
		// played.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(capture, played().getString("file"));
	}
	
	@Test
	public void galleryPickIsPlayedFromItsFilePath() {
		launch();
		page(3);
		click(tag(37));
		Intent intent = startedForResult();
		assertEquals(Intent.ACTION_PICK, intent.getAction());
		assertEquals("image/*", intent.getType());
		//A pick with no file path, from a provider that is gone or has no row, starts nothing
		for (String picked : new String[] {"content://gone/images/7", "content://media/external/images/media/gone"}) {
			shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
			idle();
			assertNull(played());
		}
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		idle();
		assertEquals("/sdcard/DCIM/7.jpg", played().getString("file"));
	}
	
	@Test
	public void cancelledPhotoOrPickStartsNothing() {
		launch();
		page(3);
		for (int tile : new int[] {36, 37}) {
			click(tag(tile));
			// A cancelled result is sent back for each request made.
			shadowOf(main).receiveResult(startedForResult(), Activity.RESULT_CANCELED, null);
			idle();
		}
		assertNull(played());
	}
	
	@Test
	public void photoTilesFollowTheStorageState() {
		String[] states = {Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_REMOVED};
		// Index by state: mounted enables both tiles, read-only disables only the camera, and
		// removed disables both.
		int[] camera = {R.drawable.category_photo, R.drawable.category_photo_off, R.drawable.category_photo_off};
		int[] gallery = {R.drawable.category_gallery, R.drawable.category_gallery, R.drawable.category_gallery_off};
		for (int s = 0; s < 3; s++) {
			ShadowEnvironment.setExternalStorageState(states[s]);
			// Each state gets a new activity, so the tiles read the storage state afresh.
			launch();
			page(3);
			assertEquals(camera[s], tile(tag(36)));
			assertEquals(gallery[s], tile(tag(37)));
			click(tag(36));
			// The camera starts only when storage is mounted, and the gallery also starts when
			// storage is read-only.
			assertEquals(s == 0, shadowOf(main).getNextStartedActivityForResult() != null);
			click(tag(37));
			assertEquals(s < 2, shadowOf(main).getNextStartedActivityForResult() != null);
		}
	}
	
	@Test
	public void shareOffersTheAppNameAndText() {
		launch();
		click(view(R.id.btnShare));
		// The chooser wraps the ACTION_SEND intent that carries the subject and text.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getString(R.string.share), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.google), send.getStringExtra(Intent.EXTRA_TEXT));
	}
	
	@Test
	public void storeLinksOpenTheirAddresses() {
		launch();
		page(4);
		//No store app: only the click plays
		shadowOf(main.getApplication()).checkActivities(true);
		click(tag("adv1"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(clicked(R.raw.click2));
		shadowOf(main.getApplication()).checkActivities(false);
		// The first tag searches the publisher's listing; the others open single product pages.
		String[] tags = {"advGP", "adv1", "adv2", "adv3", "adv4", "adv5", "adv6", "adv7"};
		String[] addresses = {"search?q=pub:Sample Games Ltd.", "details?id=com.brinonex.puzzle.kids.lite",
			"details?id=com.brinonex.puzzle.nature", "details?id=com.brinonex.puzzle.seasons", "details?id=com.brinonex.puzzle.castles",
			"details?id=com.brinonex.puzzle.dogs", "details?id=com.brinonex.olemido", "details?id=com.brinonex.puzzle.asia"};
		for (int i = 0; i < tags.length; i++) {
			click(tag(tags[i]));
			assertEquals("market://" + addresses[i], shadowOf(main).getNextStartedActivity().getDataString());
		}
	}
	
	@Test
	public void advButtonOffersTheFullVersion() {
		launch();
		click(view(R.id.btnAdv));
		// The full-version button opens the buy dialog, whose positive button opens this app's own
		// listing.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("market://details?id=com.brinonex.puzzle.cats", shadowOf(main).getNextStartedActivity().getDataString());
	}
	
	@Test
	public void premiumHidesTheAdvButtonAndTheAd() {
		Settings.IS_PREMIUM = true;
		launch();
		// Premium removes the button entirely and leaves no ad view among the content's children.
		assertEquals(View.GONE, view(R.id.btnAdv).getVisibility());
		ViewGroup content = view(R.id.layoutContent);
		for (int i = 0; i < content.getChildCount(); i++) {
			assertFalse(content.getChildAt(i) instanceof AdView);
		}
	}
	
	@Test
	public void closeFinishesMain() {
		launch();
		click(view(R.id.btnClose));
		assertTrue(main.isFinishing());
	}
	
	@Test
	public void updateWindowIsOverButSetsItsFlag() {
		launch();
		//Its end time has passed
		assertNull(shadowOf(main).getNextStartedActivity());
		// Opening the window directly still writes its once-only flag.
		Robolectric.buildActivity(Update.class).setup();
		assertTrue(preferences().getBoolean("isUpdateDisplayed_1_0_2", false));
	}
}
