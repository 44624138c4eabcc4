/*
 * Shows a paged picker of puzzle pictures, with difficulty, music, sound, share and close buttons
 * and an optional banner ad. onAttach binds the host activity as the OnActionListener,
 * onCreateView wires the buttons, and onActivityCreated builds the puzzle list, the page dots and
 * the pager adapter. Every tap is routed through one click listener that dispatches on the view's
 * tag: named tags for buttons, and integer indices into the puzzle list for picture tiles. Picking
 * a picture, or returning with a camera or gallery photo, sends a "play" Bundle to the host. The
 * chosen level and the last page are kept in static Settings fields, so they persist across visits
 * to this screen.
 */
package com.brinonex.puzzle.cats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinonex.puzzle.cats.classes.Puzzle;
import com.brinonex.puzzle.cats.classes.Settings;
import com.brinonex.puzzle.cats.util.Util;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class FragmentSelect extends Fragment {
	
	/**
	 * Sent as the "tag" entry of every Bundle passed to the host, so the activity can tell which
	 * fragment raised the action.
	 */
	public static final String TAG = "FragmentSelect";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult treats any code other than
	 * ACTION_PHOTO_CAMERA as a gallery pick.
	 */
	private static final int ACTION_PHOTO_CAMERA = 0;
	private static final int ACTION_PHOTO_GALLERY = 1;
	
	private ViewPager mPager;
	private LinearLayout layoutDots;
	private LinearLayout layoutComplexity;
	private ImageButton btnMusic, btnSound;
	private ImageButton btnEasy, btnMedium, btnHard, btnVeryHard;
	private ImageButton btnClose, btnShare, btnAdv;
	
	private AdView adView;
	
	private Animation animZoomIn, animZoomOut;
	private Animation animShow, animHide;
	
	/**
	 * Indices 0..35 are the picture puzzles and indices 36 and 37 are the camera and gallery
	 * tiles; grid tiles store these indices as their tags.
	 */
	private ArrayList<Puzzle> puzzles;
	/**
	 * External storage state read once in onActivityCreated; it picks the camera and gallery icons
	 * and later gates the camera and gallery intents.
	 */
	private String state;
	
	private int currentPage;
	private int totalPages;
	/**
	 * Thumbnail edge length in pixels, computed in onActivityCreated from the smaller screen
	 * dimension.
	 */
	private int previewSize;
	
	/**
	 * Result of the last onActivityResult; it stays null when nothing usable came back.
	 */
	private String photoPath; 
	/**
	 * File name of the camera capture at the root of external storage; both the capture intent and
	 * onActivityResult build the same path from it.
	 */
	private String captureName = "puzzle-cats.jpg";
	
	private OnActionListener actionListener;
	
	/**
	 * The hosting activity receives Bundles whose "action" entry is "play" or "buy".
	 */
	public interface OnActionListener {
		public void OnAction(Bundle data);
	}
	
	//activity must implement OnActionListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails when the host does not implement the interface; the exception is
			// rethrown with a clearer message.
			actionListener = (OnActionListener) activity;
        } catch (ClassCastException e) {
        	throw new ClassCastException("Parent must implement OnActionListener");
        }
        
		//Don't destroy fragment on orientation change
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onCreateView runs again after each configuration change even though the instance is
		// retained, so all view fields are rebound here.
		View v = inflater.inflate(R.layout.select, container, false);
		
		//Set background drawable
		v.setBackgroundDrawable(Main.getInstance().getBackground());
		
		//Setsup components
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mPager.setOnPageChangeListener(pageChange);
		layoutDots = (LinearLayout) v.findViewById(R.id.layoutDots);
		layoutComplexity = (LinearLayout) v.findViewById(R.id.layoutComplexity);
		btnEasy = (ImageButton) v.findViewById(R.id.btnEasy);
		btnEasy.setOnClickListener(buttonClick);
		btnEasy.setOnTouchListener(buttonTouch);
		btnHard = (ImageButton) v.findViewById(R.id.btnHard);
		btnHard.setOnClickListener(buttonClick);
		btnHard.setOnTouchListener(buttonTouch);
		btnMedium = (ImageButton) v.findViewById(R.id.btnMedium);
		btnMedium.setOnClickListener(buttonClick);
		btnMedium.setOnTouchListener(buttonTouch);
		btnVeryHard = (ImageButton) v.findViewById(R.id.btnVeryHard);
		// The very-hard button exists only in some layout variants, so every use of it is
		// null-checked.
		if (btnVeryHard != null){
			btnVeryHard.setOnClickListener(buttonClick);
			btnVeryHard.setOnTouchListener(buttonTouch);
		}
		btnMusic = (ImageButton) v.findViewById(R.id.btnMusic);
		btnMusic.setOnClickListener(buttonClick);
		btnMusic.setOnTouchListener(buttonTouch);
		// The icons reflect the current static flags; the click handler toggles these same flags
		// later.
		btnMusic.setImageResource(Settings.MUSIC_ENABLED?R.drawable.ic_music_on:R.drawable.ic_music_off);
		btnSound = (ImageButton) v.findViewById(R.id.btnSound);
		btnSound.setOnClickListener(buttonClick);
		btnSound.setOnTouchListener(buttonTouch);
		btnSound.setImageResource(Settings.SOUND_ENABLED?R.drawable.ic_sound_on:R.drawable.ic_sound_off);
		btnClose = (ImageButton) v.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(buttonClick);
		btnClose.setOnTouchListener(buttonTouch);
		btnShare = (ImageButton) v.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(buttonClick);
		btnShare.setOnTouchListener(buttonTouch);
		btnAdv = (ImageButton) v.findViewById(R.id.btnAdv);
		btnAdv.setOnClickListener(buttonClick);
		btnAdv.setOnTouchListener(buttonTouch);
	
		//AdView
		if(!Settings.IS_PREMIUM){
		    AdSize adSize;
		    if (Util.isTablet(getActivity())){
		    	adSize = AdSize.IAB_LEADERBOARD;
		    }else{
		    	adSize = AdSize.BANNER;
		    }
		    // The ad view is created here but loaded in onActivityCreated, so both places must
		    // keep the same IS_PREMIUM check to avoid calling loadAd on null.
		    adView = new AdView(getActivity(), adSize, "YOUR_AD_UNIT_ID");
		    LinearLayout layoutContent = (LinearLayout) v.findViewById(R.id.layoutContent);
		    //Add AdView above all Views
		    if (layoutContent != null){
		    	// Inserted at index 0 so the banner becomes the first child of the content column.
		    	layoutContent.addView(adView, 0);
		    }else{
		    	// Without a content column, the root view is assumed to be a FrameLayout, and the
		    	// banner is pinned to the top centre.
		    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
		    			(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				((FrameLayout)v).addView(adView, params);		    			
		    }
		}else{
			//Hide adv button
			btnAdv.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//AdView
		if(!Settings.IS_PREMIUM){
			// adView was created in onCreateView under the same condition.
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}
		
		//Setups button animation
		animZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
		animZoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
		
		//Animation show and hide
		animShow = AnimationUtils.loadAnimation(getActivity(), R.anim.show);
		animHide = AnimationUtils.loadAnimation(getActivity(), R.anim.hide);
		// Only the hide animation has a listener: when it ends, the panel is made INVISIBLE, and
		// onPageSelected checks that state to decide whether to show the panel again.
		animHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				layoutComplexity.setVisibility(View.INVISIBLE);
			}
		});
		
		//Sets background for complexity buttons
		setModeLevel(Settings.MODE_USUAL_LEVEL);		
		
		//Gets preview size
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		//Preview size
		if (Settings.IS_PREMIUM){
			// For example, on a 1280x720 screen the smaller side is 720, so a premium preview is
			// 720/4.5 = 160 px and a non-premium one is (int)(720/4.75) = 151 px, leaving more
			// room for the banner.
			previewSize = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / 4.5f); 
		}else{
			previewSize = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / 4.75f); 
		}
		
		//Setups ArrayList of Puzzle
		puzzles = new ArrayList<Puzzle>();
		
		//Puzzles - preview(thumbnail) and image
		for (int i=1; i<=36; i++) {
			// Index i-1 holds picture i, so list index 0 maps to "cat1.jpg"; the play message
			// later sends position + 1 as imageIndex.
			puzzles.add(new Puzzle("cat_preview" + i + ".jpg", "cat" + i + ".jpg"));
		}
		
		//Photo camera (action 100) and Photo gallery (action 101)
		state = Environment.getExternalStorageState();
		// Camera and gallery are always appended at indices 36 and 37, whatever the storage state;
		// only their icons change, and the click handler checks the state again before launching
		// anything.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			//Photo camera and Photo gallery enabled
			puzzles.add(new Puzzle(R.drawable.category_photo, 100));
			puzzles.add(new Puzzle(R.drawable.category_gallery, 101));
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			//Photo camera disabled, Photo gallery enabled
			puzzles.add(new Puzzle(R.drawable.category_photo_off, 100));
			puzzles.add(new Puzzle(R.drawable.category_gallery, 101));
		} else {
			//Photo camera and Photo gallery disabled
			puzzles.add(new Puzzle(R.drawable.category_photo_off, 100));
			puzzles.add(new Puzzle(R.drawable.category_gallery_off, 101));
		}
			
		//Total pages
		totalPages = 5;
		
		//Page indicators
		for (int i=0; i<totalPages; i++) {
			// One dot per page; dot 0 starts selected, and onPageSelected repaints them all by
			// child index, so the dot order must match the page order.
			ImageView v = (ImageView) getActivity().getLayoutInflater().inflate(R.layout.item_dot, null);
			if (i == 0) {
				v.setImageResource(R.drawable.dot_selected);
			}
			layoutDots.addView(v);
		}
		
		//Sets pages in background
		new setAdapterTask().execute();
		
		//Show update window until the end time, in landscape only
		long endTime   = 1386979200000L;
		// The update screen opens only before a fixed time, only in landscape (width >= height),
		// and only while the flag in the default preferences file is false.
		if (System.currentTimeMillis() < endTime) {
			
			WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			if (metrics.widthPixels >= metrics.heightPixels && !getActivity().getSharedPreferences(getActivity().getPackageName() + "_preferences", Context.MODE_PRIVATE).getBoolean("isUpdateDisplayed_1_0_2", false)) {
				//Run Update window
				Intent intent = new Intent(getActivity(), Update.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//Force Landscape mode
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	@Override
	public void onDestroy() {
		//adView
		if (adView != null){
			// The ad view is null in premium mode, so it is destroyed only when it was created.
			adView.destroy();
		}
		super.onDestroy();
	}
	
	private class setAdapterTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mPager.setAdapter(new PuzzlePagerAdapter());
			// Reopens the page last recorded by onPageSelected, without a scroll animation.
			mPager.setCurrentItem(Settings.PAGE_LEVEL2, false);
		}
	}
	
	private class PuzzlePagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// Must stay equal to the number of pages instantiateItem can build (positions 0-4).
			return totalPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is also its own key object, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			View page;
			
			// Ad page: its item layouts carry tags such as "adv1" or "advGP" that the shared click
			// handler dispatches on.
			if (position == 4){
				//ADV
				page = getActivity().getLayoutInflater().inflate(R.layout.item_page_adv, null);
				//Add Listeners
				page.findViewById(R.id.layoutAdvGP).setOnClickListener(buttonClick);				
				page.findViewById(R.id.layoutAdv1).setOnClickListener(buttonClick);
				page.findViewById(R.id.layoutAdv2).setOnClickListener(buttonClick);
				page.findViewById(R.id.layoutAdv3).setOnClickListener(buttonClick);
				page.findViewById(R.id.layoutAdv4).setOnClickListener(buttonClick);
				page.findViewById(R.id.layoutAdv5).setOnClickListener(buttonClick);
				page.findViewById(R.id.layoutAdv6).setOnClickListener(buttonClick);
				page.findViewById(R.id.layoutAdv7).setOnClickListener(buttonClick);
			}
			else if (position == 3){
				//Photo camera and Photo gallery
				page = getActivity().getLayoutInflater().inflate(R.layout.item_page, null);
				LinearLayout pageRow = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.item_page_row, null);
				// A single row holding the camera (index 36) and gallery (index 37) tiles; their
				// icons are drawable resources rather than preview files.
				for (int i=36; i<38; i++) {
					View puzzleView = getActivity().getLayoutInflater().inflate(R.layout.item_image, null);
					//Add Listener
					puzzleView.setOnTouchListener(puzzleTouch);
					puzzleView.setOnClickListener(buttonClick);
					//Set tag
					puzzleView.setTag(i);
					//Set image
					ImageView puzzleImage = (ImageView) puzzleView.findViewById(R.id.image);
					// Uses resourceID, which only the resource-based Puzzle constructor used for
					// these two tiles fills in.
					puzzleImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), puzzles.get(i).resourceID));
					pageRow.addView(puzzleView);
				}
				((LinearLayout)page).addView(pageRow);
			}
			else{
				//Puzzles
				page = getActivity().getLayoutInflater().inflate(R.layout.item_page, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each picture page holds 12 tiles, so page 0 starts at index 0, page 1 at 12 and
				// page 2 at 24.
				int start = position * 12;
				for (int i=0; i<3; i++) {
					LinearLayout pageRow = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_page_row, null);
					// The tile index is start + row * 4 + column; for example, page 2, row 1,
					// column 3 gives 24 + 4 + 3 = 31, which is "cat32.jpg".
					for (int j=0; j<4; j++) {
						View puzzleView = getActivity().getLayoutInflater().inflate(R.layout.item_image, null);
						//Add Listener
						puzzleView.setOnTouchListener(puzzleTouch);
						puzzleView.setOnClickListener(buttonClick);
						//Set tag
						puzzleView.setTag((i * 4) + start + j);
						//Set image
						ImageView puzzleImage = (ImageView) puzzleView.findViewById(R.id.image);
						// Thumbnails are decoded each time a page is instantiated, scaled to
						// previewSize.
						puzzleImage.setImageBitmap(Util.getPreview(getActivity(), puzzles.get((i * 4) + start + j).preview, previewSize));	
						pageRow.addView(puzzleView, params);
					}
					((LinearLayout)page).addView(pageRow, params);
				}
			}
			((ViewPager) collection).addView(page, 0);
			return page;
		}
		
		@Override
		public void destroyItem(View collection, int position, Object object) {
			((ViewPager) collection).removeView((View) object);
		}
		
		@Override
		public void startUpdate(View collection) {
		}
		
		@Override
		public void finishUpdate(View collection) {
		}
	}
	
	private ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			// Saved statically so setAdapterTask can reopen this page next time the screen is
			// built.
			Settings.PAGE_LEVEL2 = position;
			//Change indicators
			for (int i=0; i<totalPages; i++) {
				if (i == currentPage) {
					((ImageView)layoutDots.getChildAt(i)).setImageResource(R.drawable.dot_selected);
				} else {
					((ImageView)layoutDots.getChildAt(i)).setImageResource(R.drawable.dot);
				}
			}
			//Complexity
			if (currentPage == 4){
				//Hide Complexity and Adv buttons
				layoutComplexity.startAnimation(animHide);
				//Remove listeners
				btnEasy.setOnClickListener(null);
				btnMedium.setOnClickListener(null);
				btnHard.setOnClickListener(null);
				btnEasy.setOnTouchListener(null);
				btnMedium.setOnTouchListener(null);
				btnHard.setOnTouchListener(null);
				if (btnVeryHard != null){
					btnVeryHard.setOnClickListener(null);
					btnVeryHard.setOnTouchListener(null);
				}
			}else{
				// Buttons are shown again and get their listeners back once the hide
				// animation has made the layout INVISIBLE, or while it still plays.
				if (layoutComplexity.getVisibility() == View.INVISIBLE || layoutComplexity.getAnimation() == animHide){
					//Show Complexity and Adv buttons
					layoutComplexity.setVisibility(View.VISIBLE);
					layoutComplexity.startAnimation(animShow);
					//Add listeners
					btnEasy.setOnClickListener(buttonClick);
					btnMedium.setOnClickListener(buttonClick);
					btnHard.setOnClickListener(buttonClick);
					btnEasy.setOnTouchListener(buttonTouch);
					btnMedium.setOnTouchListener(buttonTouch);
					btnHard.setOnTouchListener(buttonTouch);
					if (btnVeryHard != null){
						btnVeryHard.setOnClickListener(buttonClick);
						btnVeryHard.setOnTouchListener(buttonTouch);
					}
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int scrollState) {
		}
	};
	
	private void setModeLevel(int mode){
		// 0, 1 and 2 highlight easy, medium and hard; any other value highlights very hard (when
		// present) and turns the other buttons off.
		if (mode == 0){
			btnEasy.setImageResource(R.drawable.ic_easy);
			btnMedium.setImageResource(R.drawable.ic_medium_off);
			btnHard.setImageResource(R.drawable.ic_hard_off);
			if (btnVeryHard != null) btnVeryHard.setImageResource(R.drawable.ic_very_hard_off);
		}else if (mode == 1){
			btnEasy.setImageResource(R.drawable.ic_easy_off);
			btnMedium.setImageResource(R.drawable.ic_medium);
			btnHard.setImageResource(R.drawable.ic_hard_off);
			if (btnVeryHard != null) btnVeryHard.setImageResource(R.drawable.ic_very_hard_off);
		}else if (mode == 2){
			btnEasy.setImageResource(R.drawable.ic_easy_off);
			btnMedium.setImageResource(R.drawable.ic_medium_off);
			btnHard.setImageResource(R.drawable.ic_hard);
			if (btnVeryHard != null) btnVeryHard.setImageResource(R.drawable.ic_very_hard_off);
		} else {
			btnEasy.setImageResource(R.drawable.ic_easy_off);
			btnMedium.setImageResource(R.drawable.ic_medium_off);
			btnHard.setImageResource(R.drawable.ic_hard_off);
			if (btnVeryHard != null) btnVeryHard.setImageResource(R.drawable.ic_very_hard);
		}
		// The stored level is sent as "level" in every play message.
		Settings.MODE_USUAL_LEVEL = mode;
	}
	
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every view that uses this listener must carry a tag; named buttons get theirs from
			// the layouts, and picture tiles get an integer index from instantiateItem.
			String tag = v.getTag().toString();
			
			if (tag.equals("easy")){ 
				setModeLevel(0);
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("medium")){
				setModeLevel(1);
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("hard")){
				setModeLevel(2);
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("veryhard")){
				setModeLevel(3);
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("back")){ 
				//Sound					
				Main.getInstance().playClick(R.raw.click2);
				getActivity().onBackPressed();
			}	
			else if (tag.equals("music")){ 
				//Enabled/Disabled click
				Settings.MUSIC_ENABLED = !Settings.MUSIC_ENABLED;
				btnMusic.setImageResource(Settings.MUSIC_ENABLED?R.drawable.ic_music_on:R.drawable.ic_music_off);
				// Persists the toggled flag through the activity before music is started or
				// stopped to match it.
				Main.getInstance().saveSettings("music", Settings.MUSIC_ENABLED);
				//Sound
				Main.getInstance().playClick(R.raw.click2);
				//Start/Stop Music
				Main.getInstance().musicStartStop();
			}
			else if (tag.equals("sound")){ 
				//Enabled/Disabled click
				Settings.SOUND_ENABLED = !Settings.SOUND_ENABLED;
				btnSound.setImageResource(Settings.SOUND_ENABLED?R.drawable.ic_sound_on:R.drawable.ic_sound_off);
				Main.getInstance().saveSettings("sound", Settings.SOUND_ENABLED);
				//Sound
				Main.getInstance().playClick(R.raw.click2);
			}
			else if (tag.equals("adv")){ 
				//Uses message to parent activity to open alert
				Bundle data = new Bundle();
				// The host activity handles "buy"; this fragment only sends the request.
				data.putString("action", "buy");
				data.putString("tag", TAG);
				actionListener.OnAction(data);
			}
			else if (tag.equals("close")){ 
				// Closes the whole hosting activity, not just this fragment.
				getActivity().finish();
			}
			else if (tag.equals("share")){ 
				// Plain-text share through the system chooser, with the app name as subject and a
				// string resource as body.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.google));
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("codeart")){
				// Opens the address in the web string resource with any app that can view it.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.www)));
				startActivity(i);
				//Sound
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("adv1")){ 
				// Each store link swallows ActivityNotFoundException, so on a device with no app
				// for the store URI, only the click sound plays.
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinonex.puzzle.kids.lite"));
					startActivity(i);
				} 
				catch (android.content.ActivityNotFoundException anfe) {
				}
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("adv2")){ 
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinonex.puzzle.nature"));
					startActivity(i);
				} 
				catch (android.content.ActivityNotFoundException anfe) {
				}
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("adv3")){ 
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinonex.puzzle.seasons"));
					startActivity(i);
				} 
				catch (android.content.ActivityNotFoundException anfe) {
				}
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("adv4")){ 
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinonex.puzzle.castles"));
					startActivity(i);
				} 
				catch (android.content.ActivityNotFoundException anfe) {
				}
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("adv5")){ 
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinonex.puzzle.dogs"));
					startActivity(i);
				} 
				catch (android.content.ActivityNotFoundException anfe) {
				}
				//Sound					
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("adv6")){ 
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinonex.olemido"));
					startActivity(i);
				} 
				catch (android.content.ActivityNotFoundException anfe) {
				}
				//Sound
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("adv7")){ 
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinonex.puzzle.asia"));
					startActivity(i);
				} 
				catch (android.content.ActivityNotFoundException anfe) {
				}
				//Sound
				Main.getInstance().playClick(R.raw.click2);	
			}
			else if (tag.equals("advGP")){ 
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Games Ltd."));
					startActivity(i);
				} 
				catch (android.content.ActivityNotFoundException anfe) {
				}
				//Sound
				Main.getInstance().playClick(R.raw.click2);	
			}
			else{				
				//Sound					
				Main.getInstance().playClick(R.raw.click1);
				//Image
				int position = Integer.parseInt(v.getTag().toString());
				
				// Action 100 is the camera tile; it launches only when storage is writable,
				// matching the enabled icon chosen in onActivityCreated.
				if (puzzles.get(position).action == 100){
					//Photo camera
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						// The camera app writes the full image to this fixed file, and
						// onActivityResult rebuilds the same path to read it.
						File photo = new File(Environment.getExternalStorageDirectory() + "/" + captureName);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
						startActivityForResult(intent, ACTION_PHOTO_CAMERA);
					}
				}
				else if (puzzles.get(position).action == 101){
					// The gallery only needs readable storage, so read-only media also allows it.
					if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
						//Photo gallery
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, ACTION_PHOTO_GALLERY);
					}
				}
				else{
					//Start game
					Bundle data = new Bundle();
					// Picture puzzles pass their asset file name and a one-based index; for
					// example, tile 31 sends "cat32.jpg" and imageIndex 32.
					data.putString("action", "play");
					data.putString("file", puzzles.get(position).image);
					data.putInt("imageIndex", position + 1);
					data.putInt("level", Settings.MODE_USUAL_LEVEL);
					data.putString("tag", TAG);
					actionListener.OnAction(data);
					//Release pager adapter
					mPager.setAdapter(null);
				}
			}
		}
	};
	
	private View.OnTouchListener buttonTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) v.startAnimation(animZoomIn);
			// Scales the view down again on release or cancel; returning false lets the click
			// listener still receive the tap.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) v.startAnimation(animZoomOut);
			return false;
		}
	};
	
	private View.OnTouchListener puzzleTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same zoom feedback as buttonTouch, applied to picture tiles.
			if (event.getAction() == MotionEvent.ACTION_DOWN) v.startAnimation(animZoomIn);
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) v.startAnimation(animZoomOut);
			return false;
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//Setup image path
		photoPath = null;
		// Cancelled or failed results leave photoPath null, so no play message is sent.
		if (resultCode == Activity.RESULT_OK) {
			// For a camera result, the path is the fixed capture file, whether or not the intent
			// returned data.
			if (requestCode == ACTION_PHOTO_CAMERA) {
				//Create the captured image from the camera
				photoPath = Environment.getExternalStorageDirectory() + "/" + captureName;
			} else {
				if (data != null && data.getData() != null) {
					// The gallery returns a content URI; its DATA column is queried to get a file
					// path.
					Uri imageURI = data.getData();
					if (imageURI != null) {
						//Photo has been successfully loaded from gallery(scanned sd card)
						Cursor cursor = getActivity().getContentResolver().query(imageURI, new String[] {MediaStore.Images.Media.DATA}, null , null, null); 
						if (cursor != null) {
							int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							// The path is read only when the column exists and the cursor has a
							// row; otherwise it stays null.
							if (column >= 0 && cursor.moveToFirst()) photoPath = cursor.getString(column);
							cursor.close();
						}
					}
				}
			}
		}
		
		//Show game
		if (photoPath != null) {
			//Uses message to parent activity
			Bundle message = new Bundle();
			// Photo games get no imageIndex entry, unlike picture puzzles; the host receives only
			// the file path and level.
			message.putString("action", "play");
			message.putString("file", photoPath);
			message.putInt("level", Settings.MODE_USUAL_LEVEL);
			message.putString("tag", TAG);
			actionListener.OnAction(message);
		}
	}
}
