package com.brinonex.puzzle.cats;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

/**
 * Update window: shows what is new once. FragmentSelect opens it until its end time.
 */
public class Update extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(R.string.update);
		setContentView(text);
		//Shown once
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isUpdateDisplayed_1_0_2", true).commit();
	}
}
