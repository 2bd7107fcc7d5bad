/*
 * Defines priority codes 0 to 2, with -1 for invalid, and their labels. KEY_NAMES and
 * getDisplayNames line up by index, so element i of each describes priority i.
 */
package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.notifications.util.Resource;

public class PriorityValues {
	public static final int PRIORITY_INVALID = -1;
	public static final int PRIORITY_LOW = 0;
	public static final int PRIORITY_MED = 1;
	public static final int PRIORITY_HIGH = 2;

	public static final String[] DISPLAY_NAMES = new String[0];
	public static final String[] KEY_NAMES = new String[] {"0", "1", "2"};
	
	/**
	 * Localizes the display names
	 */
	public static final String[] getDisplayNames(String locale) {
		// The resource keys end in the same digit as the priority code they label.
		return new String[] 
		    { 
		        Resource.getString("common_priority_0", locale), 
		        Resource.getString("common_priority_1", locale),
		        Resource.getString("common_priority_2", locale) 
			};
	}

}
