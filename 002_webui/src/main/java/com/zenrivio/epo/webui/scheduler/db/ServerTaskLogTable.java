/*
 * Maps rows of the ServerTaskLog table onto bean objects and offers static queries that read,
 * filter and purge them. Each query method prepares one of the SQL constants and binds its
 * parameters. It then hands the statement to DatabaseObject.getByQuery, which builds
 * ServerTaskLogTable instances through the column list in CLASS_INFO, and closes the statement in
 * a finally block. The list queries join ConsoleStrings for a caller-supplied locale id to fill
 * TranslatedTaskTypeName, and they return rows newest first by AutoID. Day-based filters compare
 * TheDate as text against a cutoff formatted as a fourteen-digit yyyyMMddHHmmss string.
 */
package com.zenrivio.epo.webui.scheduler.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseObjectImpl;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ServerTaskLogTable extends DatabaseObjectImpl
{
	
	public static final String TABLE_NAME = "ServerTaskLog";
 
	/**
	 * Default for the int column fields m_autoID, m_serverTaskID, m_serverTaskTypeName and
	 * m_status until a query or setter fills them.
	 */
	private static final int UNKNOWN = -1;
	
	//  Private class members
	private int m_autoID = UNKNOWN;
	private int m_serverTaskID = UNKNOWN;
	private String m_serverTaskName = null;
	private String m_serverTaskTypeCode = null;
	/**
	 * Holds an int id that the list queries join to ConsoleStrings.TheID to get the localized text
	 * stored in m_TranslatedTaskTypeName.
	 */
	private int m_serverTaskTypeName = UNKNOWN;
	/**
	 * TheDate is compared as text against yyyyMMddHHmmss cutoffs in getLatestNDays and
	 * purgeDaysOld, so those filters order correctly only while stored values use the same
	 * fixed-width format.
	 */
	private String m_theDate = null;
	private String m_startDate = null;
	private String m_endDate = null;
	private int m_status = UNKNOWN;    
	/**
	 * Not a ServerTaskLog column; only the join queries supply it, through the
	 * ConsoleStrings.String alias, while getByUniqueId and getInitCleanup select no such column.
	 */
	private String m_TranslatedTaskTypeName = null;

	//  Column lengths
	private static final int LEN_DATE = 20;
	private static final int LEN_SERVER_TASK_NAME = 200;
	private static final int LEN_SERVER_TASK_TYPE_CODE = 50;
	/**
	 * Serves as the length of the TranslatedTaskTypeName column, not of ServerTaskTypeCode, which
	 * uses LEN_SERVER_TASK_TYPE_CODE.
	 */
	private static final int LEN_TASK_TYPE_CODE = 255;
	
    //  The class information
    private static final ClassInfo CLASS_INFO =
        new ClassInfo(
        		ServerTaskLogTable.class,
                        TABLE_NAME,
                        new Column[] {
                            new DatabaseObjectImpl.IntColumn("AutoID", 11),
                            new DatabaseObjectImpl.IntColumn("ServerTaskID", 0),
                            new DatabaseObjectImpl.StringColumn("ServerTaskName", 0, LEN_SERVER_TASK_NAME),
                            new DatabaseObjectImpl.StringColumn("ServerTaskTypeCode", 0, LEN_SERVER_TASK_TYPE_CODE),
                            new DatabaseObjectImpl.IntColumn("ServerTaskTypeName", 0),
                            new DatabaseObjectImpl.StringColumn("TheDate", 0, LEN_DATE),
                            new DatabaseObjectImpl.StringColumn("StartDate", 0, LEN_DATE),
                            new DatabaseObjectImpl.StringColumn("EndDate", 0, LEN_DATE),
                            new DatabaseObjectImpl.IntColumn("Status", 0),
                            new DatabaseObjectImpl.StringColumn("TranslatedTaskTypeName", 8, LEN_TASK_TYPE_CODE)
                        });


	//query
	protected static final String SQL_SELECT_BY_UNIQUE_ID = "select * from ServerTaskLog where AutoID = ?";	
	/**
	 * Selects every log row whose Status is neither 2 nor 3, without the ConsoleStrings join.
	 */
	protected static final String SQL_SELECT_INIT_CLEANUP = "select * from ServerTaskLog where not (Status = 2 or Status = 3)";	
	
	/**
	 * Because of the inner join, a log row whose ServerTaskTypeName has no ConsoleStrings entry
	 * for the given locale is left out of the result.
	 */
	protected static final String SQL_SELECT_ALL =
		"select ServerTaskLog.*, ConsoleStrings.String as TranslatedTaskTypeName from ServerTaskLog inner join ConsoleStrings on ServerTasklog.ServerTaskTypeName = ConsoleStrings.TheID where ConsoleStrings.Locale = ? ORDER BY AutoID desc";
	
	/**
	 * top (?) takes the row limit as the first parameter and the locale as the second; getLatestN
	 * binds them in that order.
	 */
	protected static final String SQL_SELECT_LATEST_N =
		"select top (?) ServerTaskLog.*, ConsoleStrings.String as TranslatedTaskTypeName from ServerTaskLog inner join ConsoleStrings on ServerTasklog.ServerTaskTypeName = ConsoleStrings.TheID where ConsoleStrings.Locale = ? ORDER BY AutoID desc";

	/**
	 * Here the locale is bound first and the AutoID lower bound second, the reverse order from
	 * SQL_SELECT_LATEST_N.
	 */
	protected static final String SQL_SELECT_SINCE_N =
		"select ServerTaskLog.*, ConsoleStrings.String as TranslatedTaskTypeName from ServerTaskLog inner join ConsoleStrings on ServerTasklog.ServerTaskTypeName = ConsoleStrings.TheID where ConsoleStrings.Locale = ? and AutoID > ? ORDER BY AutoID desc";
	
	protected static final String SQL_SELECT_LATEST_N_DAYS =
		"select ServerTaskLog.*, ConsoleStrings.String as TranslatedTaskTypeName from ServerTaskLog inner join ConsoleStrings on ServerTasklog.ServerTaskTypeName = ConsoleStrings.TheID where ConsoleStrings.Locale = ? and TheDate >= ? ORDER BY AutoID desc";

	/**
	 * Runs last in purgeDaysOld, after the child deletes, because those statements find their rows
	 * through the ServerTaskLog rows that this statement removes.
	 */
	protected static final String SQL_PURGE_N_DAYSOLD =
		"delete from ServerTaskLog where TheDate < ? ";

	/**
	 * The details, messages and message parameters of the purged log rows go first, children
	 * before their parents, with the same cutoff.
	 */
	protected static final String[] SQL_PURGE_N_DAYSOLD_CHILDREN = {
		"delete from ServerTaskLogMessageParam where TaskLogMsgID in (select m.AutoID from ServerTaskLogMessage m inner join ServerTaskLogDetail d on m.TaskLogDetailID = d.AutoID inner join ServerTaskLog l on d.TaskLogID = l.AutoID where l.TheDate < ?)",
		"delete from ServerTaskLogMessage where TaskLogDetailID in (select d.AutoID from ServerTaskLogDetail d inner join ServerTaskLog l on d.TaskLogID = l.AutoID where l.TheDate < ?)",
		"delete from ServerTaskLogDetail where TaskLogID in (select AutoID from ServerTaskLog where TheDate < ?)"
	};
	
	/**
	 * Opening half of the getList query: the caller's id list is pasted between this and
	 * SQL_SELECT_LISTPT2 rather than bound, so the locale is the only parameter.
	 */
	protected static final String SQL_SELECT_LISTPT1 =
		"select ServerTaskLog.*, ConsoleStrings.String as TranslatedTaskTypeName from ServerTaskLog inner join ConsoleStrings on ServerTasklog.ServerTaskTypeName = ConsoleStrings.TheID where ConsoleStrings.Locale = ? and AutoID in (";
		
	protected static final String SQL_SELECT_LISTPT2 =
		") ORDER BY AutoID desc";

	protected static final String SQL_INSERT_NEW_LOG =
		"insert into ServerTaskLog (ServerTaskID, ServerTaskName, ServerTaskTypeCode, ServerTaskTypeName, TheDate, StartDate, EndDate, Status) values (?, ?, ?, ?, ?, ?, ?, ?)";

	
    //  Construct objects using super class
    //
    public ServerTaskLogTable()
    {
        super(CLASS_INFO);
    }

    //  Get the task by id
    public static final ServerTaskLogTable getByUniqueId(Connection connection, int unique)
        throws SQLException
    {
        // Returns the row with the given AutoID, or null when none matches, and throws
        // SQLException if the query yields more than one row.
        PreparedStatement statement = null;
        ServerTaskLogTable logItem = null;
        try
        {
        	statement = connection.prepareStatement(SQL_SELECT_BY_UNIQUE_ID);
        	statement.setInt(1, unique);
            // Copied into a LinkedList so the single row can be taken with getFirst.
            LinkedList list = new LinkedList();
            list.addAll(DatabaseObject.getByQuery(connection, statement, ServerTaskLogTable.class, 1, -1));
            if (list.isEmpty())
            {
                logItem = null;
            }
            else if (list.size() > 1)
            {
                throw new SQLException("Task query returned more than one result.");
            }
            else
            {
            	logItem = (ServerTaskLogTable)list.getFirst();
            }
        }
        finally
        {
        	DatabaseUtil.close(statement);
        }
        return logItem;
    } 

    /**
     * Returns all rows that SQL_SELECT_INIT_CLEANUP selects, or an empty collection when none
     * match.
     */
    public static final Collection getInitCleanup(Connection connection)
       	throws SQLException
    {
       	Collection list = new LinkedList();
        PreparedStatement statement = null;
        try
        {
        	statement = connection.prepareStatement(SQL_SELECT_INIT_CLEANUP);
        	list.addAll(DatabaseObject.getByQuery(
        	        connection,
            		statement, 
            		ServerTaskLogTable.class));
        }
        finally
        {
            DatabaseUtil.close(statement);
        }
        return list;
    }

	/**
	 * Returns every log row that has a ConsoleStrings entry for localeId, newest AutoID first.
	 */
	public static final Collection getAll(Connection connection, int localeId)
    	throws SQLException
    {
    	Collection list = new LinkedList();
    	PreparedStatement statement = null;
    	try
    	{
    		statement = connection.prepareStatement(SQL_SELECT_ALL);
    		statement.setInt(1, localeId);
    		list.addAll(DatabaseObject.getByQuery(
    				connection,
    				statement, 
    				ServerTaskLogTable.class));
    	}
    	finally
    	{
    		DatabaseUtil.close(statement);
    	}
    	return list;
    }

    /**
     * Returns at most latestN rows with the highest AutoIDs. For example, latestN 10 over ids 1 to
     * 50 gives ids 50 down to 41, provided each has a string for localeId.
     */
    public static final Collection getLatestN(Connection connection, int latestN, int localeId)
       	throws SQLException
    {
       	Collection list = new LinkedList();
        PreparedStatement statement = null;
        try
        {
        	statement = connection.prepareStatement(SQL_SELECT_LATEST_N);
        	statement.setInt(1, latestN);
        	statement.setInt(2, localeId);
        	list.addAll(DatabaseObject.getByQuery(
        	        connection,
            		statement, 
            		ServerTaskLogTable.class));
        }
        finally
        {
            DatabaseUtil.close(statement);
        }
        return list;
    }

    /**
     * Returns rows with AutoID strictly above since, so a caller passing the highest id it has
     * seen gets only newer rows. For example, since 40 with ids up to 45 yields 45 down to 41.
     */
    public static final Collection getSince(Connection connection, int since, int localeId)
       	throws SQLException
    {
       	Collection list = new LinkedList();
        PreparedStatement statement = null;
        try
        {
        	statement = connection.prepareStatement(SQL_SELECT_SINCE_N);
        	statement.setInt(1, localeId);
        	statement.setInt(2, since);
        	list.addAll(DatabaseObject.getByQuery(
            		connection,
            		statement, 
            		ServerTaskLogTable.class));
        }
        finally
        {
            DatabaseUtil.close(statement);
        }
        return list;
    }

    public static final Collection getLatestNDays(Connection connection, int latestNDays, int localeId)
       	throws SQLException
    {
       	Collection list = new LinkedList();
        PreparedStatement statement = null;
        try
        {
        	// The cutoff is now minus latestNDays days with the time of day kept. A value of 7
        	// keeps rows whose TheDate is at or after the same clock time seven days back, and 0
        	// keeps only rows from this moment on.
        	Calendar today = Calendar.getInstance();
        	today.add(Calendar.DATE, 0-latestNDays);
        	java.util.Date sevenDaysAgo = today.getTime();
        	// Every field is zero-padded with the year first, so string comparison in SQL follows
        	// time order.
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        	String calstring =  formatter.format(sevenDaysAgo);
        	statement = connection.prepareStatement(SQL_SELECT_LATEST_N_DAYS);
        	statement.setInt(1, localeId);
        	statement.setString(2, calstring);
        	list.addAll(DatabaseObject.getByQuery(
        					connection,
            				statement, 
            				ServerTaskLogTable.class));
        }
        finally
        {
            DatabaseUtil.close(statement);
        }
        return list;
    }


    /**
     * Deletes ServerTaskLog rows whose TheDate is before now minus n2purge days, together with
     * their details, messages and message parameters, then commits.
     */
    public static final void purgeDaysOld(Connection connection, int n2purge)
		throws SQLException
    {
        PreparedStatement statement = null;
        try
        {
        	Calendar today = Calendar.getInstance();
        	today.add(Calendar.DATE, 0-n2purge);
        	java.util.Date sevenDaysAgo = today.getTime();
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        	String calstring =  formatter.format(sevenDaysAgo);
        	// Each child delete is closed before the variable is reused for the next statement;
        	// the finally block closes only the last one prepared.
        	for (int i = 0; i < SQL_PURGE_N_DAYSOLD_CHILDREN.length; i++)
        	{
        		statement = connection.prepareStatement(SQL_PURGE_N_DAYSOLD_CHILDREN[i]);
        		statement.setString(1, calstring);
        		statement.execute();
        		DatabaseUtil.close(statement);
        	}
        	statement = connection.prepareStatement(SQL_PURGE_N_DAYSOLD);
        	statement.setString(1, calstring);
 
            statement.execute();
            // Commit is called once, after all four deletes have run; if any execute throws,
            // commit is skipped.
            connection.commit();

        }
        finally
        {
            DatabaseUtil.close(statement);
        }
    }

    /**
     * Returns rows whose AutoID appears in byList, a comma-separated string such as 12,15,20, for
     * the given locale, newest first.
     */
    public static final Collection getList(Connection connection, String byList, int localeId)
    	throws SQLException
    {
    	// The list is inlined into the SQL, so only allow numeric id lists
    	if (byList != null && !byList.matches("[-\\d,\\s]*"))
    	{
    		throw new SQLException("Invalid id list.");
    	}
    	Collection list = new LinkedList();
    	PreparedStatement statement = null;
    	try
    	{
    		// For example, byList 12,15 produces a query ending in AutoID in (12,15) ORDER BY
    		// AutoID desc.
    		StringBuffer selectList = new StringBuffer(SQL_SELECT_LISTPT1).append(byList).append(SQL_SELECT_LISTPT2);
    		statement = connection.prepareStatement(selectList.toString());
    		statement.setInt(1, localeId);
    		list.addAll(DatabaseObject.getByQuery(
    				connection,
    				statement, 
    				ServerTaskLogTable.class));
    	}
    	finally
    	{
    		DatabaseUtil.close(statement);
    	}
    	return list;
    }


  	public int getServerTaskID()
	{
		return m_serverTaskID;
	}

	public void setServerTaskID(int serverTaskID)
	{
		this.m_serverTaskID = serverTaskID;
	}

  	public String getServerTaskName()
	{
		return m_serverTaskName;
	}

	public void setServerTaskName(String serverTaskName)
	{
		this.m_serverTaskName = serverTaskName;
	}

  	public int getServerTaskTypeName()
	{
		return m_serverTaskTypeName;
	}

	public void setServerTaskTypeName(int serverTaskTypeName)
	{
		this.m_serverTaskTypeName = serverTaskTypeName;
	}

  	public int getAutoID()
	{
		return m_autoID;
	}

	public void setAutoID(int autoID)
	{
		this.m_autoID = autoID;
	}

  	public String getTheDate()
	{
		return m_theDate;
	}

	public void setTheDate(String theDate)
	{
		this.m_theDate = theDate;
	}

  	public String getStartDate()
	{
		return m_startDate;
	}

	public void setStartDate(String startDate)
	{
		m_startDate = startDate;
	}

  	public String getEndDate()
	{
		return m_endDate;
	}

	public void setEndDate(String endDate)
	{
		m_endDate = endDate;
	}


	public int getStatus()
	{
		return m_status;
	}

	public void setStatus(int status)
	{
		this.m_status = status;
	}


	public String getServerTaskTypeCode()
	{
		return m_serverTaskTypeCode;
	}

	public void setServerTaskTypeCode(String serverTaskTypeCode)
	{
		this.m_serverTaskTypeCode = serverTaskTypeCode;
	}

	public String getTranslatedTaskTypeName()
	{
		return m_TranslatedTaskTypeName;
	} 
	
	public void setTranslatedTaskTypeName(String translatedTaskTypeName)
	{
		this.m_TranslatedTaskTypeName = translatedTaskTypeName;
	} 

	
    //  Convert to a string for debug purposes
    public String toString()
    {
        // Lists every field through reflection, one per line.
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
    
}
