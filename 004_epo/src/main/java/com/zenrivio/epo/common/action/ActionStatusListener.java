/*
 * Receives an action's return code, output text, command, and the database object used for
 * logging.
 */
package com.zenrivio.epo.common.action;

import com.zenrivio.epo.core.db.base.DatabaseObject;

public interface ActionStatusListener 
{
	public void setResults(int returnCode, String output, String command, DatabaseObject logger);
}
