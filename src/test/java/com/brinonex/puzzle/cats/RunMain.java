/*
 * Launches Main under Robolectric with native graphics, as a device would, and waits until the
 * pager has its adapter. It then prints the visible view tree, giving each view's class, id entry
 * name, tag and pager page, and renders the whole window into a PNG under target. The picture
 * shows what the real layout, drawables and placed views produce.
 */
package com.brinonex.puzzle.cats;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: launches Main as a device would, prints the visible view tree and writes a picture of
 * the screen. Not part of the test run: mvn -q test -Dtest=RunMain
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunMain {
	
	@Test
	public void run() throws Exception {
		//The device: mounted storage and media playback
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives every media source a duration, so the music player Main creates in onResume can be
		// built.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		//Pages are built by a background task
		while (((ViewPager) main.findViewById(R.id.pager)).getAdapter() == null) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View decor = main.getWindow().getDecorView();
		print(decor, "");
		// The bitmap takes the decor view's laid-out size, so layout must already have happened
		// during setup.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}
	
	private static void print(View v, String indent) {
		// Views that are invisible or gone are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) return;
		// getResourceEntryName gives the short id name, such as "pager", without its package or
		// type.
		String id = v.getId() == View.NO_ID ? "" : " id=" + v.getResources().getResourceEntryName(v.getId());
		String tag = v.getTag() == null ? "" : " tag=" + v.getTag();
		String page = v instanceof ViewPager ? " page=" + ((ViewPager) v).getCurrentItem() : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + tag + page);
		if (v instanceof ViewGroup) {
			// Each level of children is indented by two more spaces than its parent.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}
}
