/*
 * Turns ActionStatus status codes into localized text through Resource, where -1 means in progress
 * and 0 means complete.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.compliance.util.Resource;

public class ActionStatusTypes {
	
	public static final int STATUS_COMPLETED = 0;					// successful end condition
	public static final int STATUS_IN_PROG   = -1;
	public static final int STATUS_FAILED    = 1;
	
	public static final String asString(int statusType, String localeCode) {
        String statusText = "";

        switch(statusType) {
        case STATUS_IN_PROG:
            statusText = Resource.getString("actionstatus_in_progress", localeCode);
            break;
        case STATUS_COMPLETED:
            statusText = Resource.getString("actionstatus_complete",    localeCode);
            break;
        // Any code other than -1 or 0, not only STATUS_FAILED, gets the failed text.
        default:
            statusText = Resource.getString("actionstatus_failed",      localeCode);
            break;
        }
        return statusText;		
	}
}
