package com.brinonex.puzzle.cats.classes;

/**
 * Global game settings. Main loads music and sound from the preferences file when it starts.
 */
public class Settings {
	
	public static boolean MUSIC_ENABLED = true;
	public static boolean SOUND_ENABLED = true;
	
	//Free build: nothing turns premium on
	public static boolean IS_PREMIUM = false;
	
	//0 easy, 1 medium, 2 hard, 3 very hard
	public static int MODE_USUAL_LEVEL = 0;
	
	//Last page of the selection pager
	public static int PAGE_LEVEL2 = 0;
}
