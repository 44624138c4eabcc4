package com.brinonex.puzzle.cats.classes;

/**
 * One tile of the selection screen: a cat picture from the assets, or an action tile (camera 100,
 * gallery 101) drawn from a drawable resource.
 */
public class Puzzle {
	
	public String preview;
	public String image;
	public int resourceID;
	public int action;
	
	public Puzzle(String preview, String image) {
		this.preview = preview;
		this.image = image;
	}
	
	public Puzzle(int resourceID, int action) {
		this.resourceID = resourceID;
		this.action = action;
	}
}
