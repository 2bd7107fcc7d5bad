package com.zenrivio.epo.core.db.base;

/**
 * A class of commonly used queries
 */
public class Queries {
	/* 
	 * don't use type of query to discern database, just guess 
	 * based on names of table
	 */
	public static String VALIDATE_EPO_DB = "select count(*) from LeafNode";
	/**
	 * A count query always returns one row, even on an empty table, so validate() passes whenever
	 * the table exists.
	 */
	public static String VALIDATE_SNOWCAP_DB = "select count(*) from Hosts";
	public static String VALIDATE_SALT_DB = "select count(*) from AlertUserRule";
}
