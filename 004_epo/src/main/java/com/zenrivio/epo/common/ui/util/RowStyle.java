package com.zenrivio.epo.common.ui.util;

/*
 * RowStyle.java -- a class to report on the style that a row in a collection should
 * have when being displayed.
 *
 * To do: probably a second constructor which takes
 * parameters must be used so that styles don't have 
 * to be recomputed over and over again. Would
 * be nice since it would simplify the computation
 * of row style, and would compress some of the
 * jsps.
 * 
 * 
 *
 */
public class RowStyle {
	
	/**
	 * Plain int codes with no behaviour in this class. They start at 1, so 0 is not a style.
	 */
	public static final int STYLE_GOOD = 1;
	public static final int STYLE_BAD = 2;
	public static final int STYLE_DEAD = 3;
	public static final int STYLE_EXCEPTION = 4;
	
}
