package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.util.Resource;

public class BooleanEnumTypes {

	public static final int BOOLEAN_FALSE   = 0;
	public static final int BOOLEAN_TRUE    = 1;

	public static final int MIN   = BOOLEAN_FALSE;
	public static final int MAX   = BOOLEAN_TRUE;

//	 **************************************************************************
//	 **************************************************************************
//	 Display name methods
//	 **************************************************************************
//	 **************************************************************************

	/**
	 * Get a display string for the given boolean value.
	 * @param locale
	 * @return
	 */
	public static final String asString(int value, String locale) {
        switch(value) {
            case BOOLEAN_TRUE:
            	return Resource.getString("common_true",  locale);
            // Any value other than 1 is shown as false.
            default:
            	return Resource.getString("common_false", locale);
        }        
	}

	/**
	 * Get an array of display name strings for all boolean values
	 * @param locale
	 * @return
	 */
	public static final String [] getDisplayNames(String locale) {
		// The array is indexed by value, which works only because MIN is 0. It gives two
		// entries: index 0 is false and index 1 is true.
		String [] strings = new String[MAX - MIN + 1];
		for(int i = MIN; i <= MAX; i++) {
			strings[i] = asString(i, locale);
		}
		return strings;
	}

	/**
	 * Return an enum based on the passed value.
	 * @param value
	 * @return
	 */
	public static final int asEnum(String value) {
		return asEnum(value, null);
	}
	public static final int asEnum(String value, String locale) {
    	String trueString = Resource.getString("common_true", locale);
		// The value is compared with the localized true string, ignoring case. Any other value,
		// including null, gives BOOLEAN_FALSE.
		if(trueString.equalsIgnoreCase(value)) {
			return BOOLEAN_TRUE;
		}
		return BOOLEAN_FALSE;
	}
}
