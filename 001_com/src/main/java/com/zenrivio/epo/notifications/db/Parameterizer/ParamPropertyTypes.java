/*
 * Integer codes for the kinds of value a Parameterizer property holds, as returned by
 * getParamPropertyType.
 */
package com.zenrivio.epo.notifications.db.Parameterizer;

public class ParamPropertyTypes
{
	public final static int STRING = 0;
	public final static int TIMESTAMP = 1;
	public final static int ENUM_IS = 2;
	public final static int IP = 3;
	public final static int MAC = 4;
	public final static int ENUM_CONTAINS = 5;
	public final static int ENUM_IS_ONLY = 6;
	
	/**
	 * MIN and MAX bound the contiguous codes 0 to 6, so one range check covers every defined type.
	 */
	public static final int MIN = STRING;
	public static final int MAX = ENUM_IS_ONLY;
}
