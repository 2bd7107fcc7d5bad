/*
 * Deletes old events whose event ids match a configured filter from a fixed list of event tables.
 * runPurgeTask maps the age option to a day count, builds a comma-separated id list either from
 * category names looked up in the database or from ids stored directly in the settings, counts
 * matching rows across all tables, then deletes them in batches of up to 500 per table. All work
 * runs on one connection that is committed at the end and always closed.
 */
package com.zenrivio.epo.webui.scheduler.task;

import com.zenrivio.epo.core.EpoCore;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class PurgeEventTask extends ServerTask {

	Logger m_log = Logger.getLogger(PurgeEventTask.class);
    boolean m_fAbort = false;
    boolean m_fRunning = false;
	
	public void executeTask() throws ServerTaskException {

		try {
			//	Now, run the task
			m_log.debug("Executing purge event task...");
			
			runPurgeTask();					

		}
		catch(Exception e) {
			throw new ServerTaskException(e);
		}
	}
	
	/**
	 * Synchronized on the task instance, so two calls on the same object run one after the other.
	 */
	private synchronized void runPurgeTask() throws ServerTaskException {
		
		//
		//	Get our db connection factory (pool) and database connection
		//		
		Connection dbcon = null;		
		
	
		try {
			dbcon = EpoCore.getEpoDb().getConnection();

			// The age option is an index, not a day count: option 2 gives 90 days and option 5 is
			// rejected.
			int nDays = 0;
			//	Determine Daysold parameter
			switch (Integer.parseInt(getTaskSetting("General", "szDaysOld")))
			{
				case 0: nDays =  365; break; // one year
				case 1: nDays =  180; break; // six months
				case 2: nDays =   90; break; // three months
				case 3: nDays =   30; break; // one month
				case 4: nDays =    7; break; // one week
				default: throw new ServerTaskException	("Invalid szDaysOld option"); 
			}
							
			//	Determine the event filters list
			String szEventFilters = "";
			switch (Integer.parseInt(getTaskSetting("General", "szBasedOn")))
			{
				case 0:
					int nCats = Integer.parseInt(getTaskSetting("BasedOnCategory", "szNumCategories"));
					for ( int i = 0 ; i < nCats ; i++ ) {
						String szCatID = "Category_" + Integer.toString(i);
						String szCatFullName = getTaskSetting("BasedOnCategory", szCatID);
						String szGroup = "";
						String szCat = "";
						int nOffset;
						
						// The name is split at the first '|' only when the bar is not the first
						// character; "Grp|Virus" gives category "Virus", while "|Virus" is kept
						// whole.
						nOffset = szCatFullName.indexOf('|');
						if (nOffset > 0) {
							szGroup = szCatFullName.substring(0,nOffset);
							szCat = szCatFullName.substring(nOffset+1);
						}
						else {
							szCat = szCatFullName;
						}
						 
						// The group part is not used; every event id in a category with this name
						// is appended, so ids 3 and 7 turn the list into "3,7,".
						PreparedStatement pstmt = dbcon.prepareStatement
						("SELECT EventFilter.EventID FROM EventFilter INNER JOIN EventCategory "+
						 "ON EventFilter.EventCategory = EventCategory.EventCategoryId AND EventCategory.Name=?");
						pstmt.setString(1, szCat);
						ResultSet rs = pstmt.executeQuery();
						
						while (rs.next()) {
							szEventFilters = szEventFilters + rs.getInt("EventID") + ",";
						}
					}
					
					// Drops the trailing comma so the list fits inside IN (...); "1,2,3," becomes
					// "1,2,3".
					if ( szEventFilters.endsWith(",") )
						szEventFilters = szEventFilters.substring(0, szEventFilters.length()-1);
					
					break;
					
				case 1:
					int nEventNum = Integer.parseInt(getTaskSetting("BasedOnType", "szNumTypes"));
					for ( int i = 0 ; i < nEventNum ; i++ ) {
						String szEvent = "Event_" + Integer.toString(i);
						// Each configured id is trimmed and parsed, so a non-numeric entry aborts
						// the whole task with NumberFormatException.
						szEventFilters = szEventFilters + Integer.parseInt(getTaskSetting("BasedOnType", szEvent).trim()) + ",";
					}
					
					if ( szEventFilters.endsWith(",") )
						szEventFilters = szEventFilters.substring(0, szEventFilters.length()-1);
					break;
					
				default:
					throw new ServerTaskException("Invalid szBasedOn option");					
			}	

			// An empty list would make the IN clauses below invalid, so the task stops here.
			if (szEventFilters.length() == 0) {
				throw new ServerTaskException("Invalid event filters setting");
			}					
			

			// delete all events older than nDays
			int nTotalCount = 0;
			// Each row gives a table name, its date column, its event id column and the key column
			// used to pick rows for batched deletes.
			String [][]EventTableNames = {
					{"Events", "EventDateTime", "TVDEventID", "AutoID"},
					{"ProductEvents", "EventDateTime", "TVDEventID", "AutoID"},
					{"AgentEvents", "EventDateTime", "TVDEventID", "AutoID"},
					{"ServerEvents", "GMTTime", "EventID", "AutoID"},
					{"Events_VSEBehaviourBlock", "EventDateTime", "TVDEventID", "AutoID"},
					{"EventDayResolution", "EventDateTime", "TVDEventID", "AutoID"},
					{"PATCH_RuleViolations", "EventTime", "EventID", "AutoID"},
					{"DFW80_IDSEvents", "EventTime", "EventID", "AutoID"},
					{"DFW81_IDSEvents", "EventTime", "EventID", "AutoID"},
					{"DFW85_IDSEvents", "EventTime", "EventID", "AutoID"},
					{"Events_ContentFilter", "EventDateTime", "TVDEventID", "AutoID"},
					{"Events_Spam", "EventDateTime", "TVDEventID", "AutoID"},
					{"Events_Statistics", "EventDateTime", "TVDEventID", "AutoID"},
					{"Events_URLFilter", "EventDateTime", "TVDEventID", "AutoID"},
					{"MPEEventTable", "CreateTime", "EventID", "EventTableID"}
			};
			
			
			for ( int i = 0 ; i < EventTableNames.length ; i++ ) {
				// DATEDIFF(day, date, GETUTCDATE()-nDays) > 0 selects rows whose date falls on a
				// day before the point nDays ago in UTC; with nDays 30, a row from 31 days ago
				// matches and one from 29 does not.
				String szCountSQL = "SELECT count(*) AS EventCount FROM " + EventTableNames[i][0] + " "
                		+ "WHERE DATEDIFF(day, " + EventTableNames[i][1] + ", GETUTCDATE()-"+ nDays + ") > 0 AND " 
                		+ EventTableNames[i][2] + " in "
                		+ "(" + szEventFilters + ")";
	            // A table whose count query fails is skipped and adds nothing to the total.
	            try {
	            	PreparedStatement pstmt = dbcon.prepareStatement(szCountSQL);
		            ResultSet rs = pstmt.executeQuery();
		            if(rs.next()) {
		            	int n = rs.getInt("EventCount");
		            	nTotalCount += n;
		            }
	            }
	            catch (SQLException sqle ) {
	            }
			}
			
        	// The total decides whether deletion runs at all and, through the loop conditions
        	// below, when it stops.
        	if (nTotalCount > 0) {
        		
        		m_log.debug("Deleting " + nTotalCount + " events");			
        		
				// Tables are handled in array order, and the loop ends early once the rows deleted
				// so far reach the counted total.
				for (  int i = 0 ; i < EventTableNames.length && nTotalCount > 0 ; i++ ) {
					
					while (nTotalCount > 0) {
						// Deletes at most 500 rows per statement by joining the table to a TOP 500
						// subquery on its key column; with 1200 matching rows in Events the loop
						// removes 500, 500, then 200, reaching zero.
						String szDeleteSQL = "DELETE " + EventTableNames[i][0] + " FROM "
						        + "(SELECT TOP 500 " + EventTableNames[i][3] + " FROM " + EventTableNames[i][0] + " "
                		        + "WHERE DATEDIFF(day, " + EventTableNames[i][1] + ", GETUTCDATE()-"+ nDays + ") > 0 AND " 
                		        + EventTableNames[i][2] + " in "
                		        + "(" + szEventFilters + ")) AS t1 "
								+ "WHERE " + EventTableNames[i][0] + "." + EventTableNames[i][3] + " = t1." + EventTableNames[i][3];
						try {
							PreparedStatement pstmt = dbcon.prepareStatement(szDeleteSQL);
							int nDeleted = pstmt.executeUpdate();
							// A batch that removes nothing means this table has no more matching
							// rows, so the loop moves to the next table.
							if ( nDeleted == 0 )
								break;
							nTotalCount = nTotalCount - nDeleted;
							m_log.debug("Deleted " + nDeleted + " events from " + EventTableNames[i][0] + ", " + nTotalCount + " remaining");
						}
						catch (SQLException sqle ) {
							String e = sqle.toString();
							break;
						}
					}
				}
        	}
			
			// The deletes become permanent only here; an exception earlier skips the commit and
			// the finally block still closes the connection.
			dbcon.commit();
		}
		catch (Exception e) { 
			throw new ServerTaskException (e);
		}
        finally {
            DatabaseUtil.close(dbcon);
        }
	}
}
