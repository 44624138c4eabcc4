package com.brinonex.puzzleengine;

/** 
 * Declare the resource classes that are once generated after compilation.
 */
public final class R {

    /** 
     * Declare the layout resource classes that has one int resource id 
     * that is convenience for inflating the layout.
     */
    public static final class layout {
        public static final int item_puzzle_selector = 0x7f030009;
    }

    /** 
     * Declare the id resource classes that has one int resource id
     * that is associated to an onscreen view.
     */
    public static final class id {
        public static final int image = 0x7f09000e;
    }
}
