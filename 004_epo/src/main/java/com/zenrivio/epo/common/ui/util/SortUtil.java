package com.zenrivio.epo.common.ui.util;

/**
 * Simple constants file. 
 * 
 *
 */
public class SortUtil {
	/** Constants associated with the sorting order flags. */
	public static final int ORDER_MIN = 1;
	/**
	 * Same values as PaginationState's ORDER_ constants. PropDisplayBase compares sort orders
	 * against these.
	 */
	public static final int ORDER_ASCENDING = 1;
	public static final int ORDER_DESCENDING = 2;
	public static final int ORDER_MAX = 2;
}
