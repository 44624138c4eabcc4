package com.brinonex.puzzleengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the puzzle engine library (this maker's, served by no registry; no game is played):
 * shows the chosen picture, an asset name or a file path, fitted to the screen with its level as a
 * word. Its arguments carry "file" and "level".
 */
public class FragmentPuzzle extends Fragment {
	
	private static final String[] LEVELS = {"Easy", "Medium", "Hard", "Very hard"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String file = getArguments().getString("file");
		FrameLayout layout = new FrameLayout(getActivity());
		layout.setBackgroundColor(Color.BLACK);
		ImageView image = new ImageView(getActivity());
		image.setId(R.id.image);
		image.setImageBitmap(file.startsWith("/") ? BitmapFactory.decodeFile(file) : asset(file));
		layout.addView(image);
		TextView level = new TextView(getActivity());
		level.setTextColor(Color.WHITE);
		level.setText(LEVELS[getArguments().getInt("level")]);
		layout.addView(level);
		return layout;
	}
	
	private Bitmap asset(String file) {
		try {
			InputStream in = getActivity().getAssets().open(file);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
