/*
 * Maps rows of the ServerTaskSetting table, keyed by parent task id, section name and setting
 * name, onto bean objects. The two static lookups prepare a query and bind the key parts. They
 * then let DatabaseObject.getByQuery build instances from the CLASS_INFO column list and close the
 * statement in a finally block. getTaskId and setTaskId call the ParentId accessors, so both names
 * read and write the same field.
 */
package com.zenrivio.epo.webui.scheduler.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseObjectImpl;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ServerTaskSettingTable extends DatabaseObjectImpl
{
    private static final String TABLE_NAME = "ServerTaskSetting";

    //  Private class members
    private int m_id = -1;
    private String m_sectionName = null;
    private String m_settingName = null;
    private String m_settingValue = null;
    /**
     * Binary values read from the TheTimestamp and TheHiddenTimestamp columns, which CLASS_INFO
     * pairs with the names Timestamp and HiddenTimestamp used by the accessors below.
     */
    private byte[] m_timestamp = null;
    private byte[] m_htimestamp = null;
    
    //  Column lengths
    private static final int LEN_SECTION_NAME = 50;
    private static final int LEN_SETTING_NAME = 50;    
    /**
     * Length of the [Value] column; its name is bracketed in CLASS_INFO because VALUE is an SQL
     * keyword.
     */
    private static final int LEN_VALUE = 3000;
    
    //  The class information
    private static final ClassInfo CLASS_INFO =
        new ClassInfo(
        		ServerTaskSettingTable.class,
            TABLE_NAME,
            new Column[] {
                new DatabaseObjectImpl.IntColumn("ParentId", 2),
                new DatabaseObjectImpl.StringColumn("SectionName", 2, LEN_SECTION_NAME),
                new DatabaseObjectImpl.StringColumn("SettingName", 2, LEN_SETTING_NAME),
                new DatabaseObjectImpl.StringColumn("[Value]","SettingValue", 0, LEN_VALUE),
                new DatabaseObjectImpl.BinaryColumn("TheTimestamp", "Timestamp", 0),
                new DatabaseObjectImpl.BinaryColumn("TheHiddenTimestamp", "HiddenTimestamp", 8)
            });

    /**
     * Matches all settings of one task, while SQL_SELECT_BY_IDENTITY narrows to a single section
     * and setting name.
     */
    protected static final String SQL_SELECT_BY_TASK_ID = "select * from ServerTaskSetting where ParentId=?";
    protected static final String SQL_SELECT_BY_IDENTITY = "select * from ServerTaskSetting where ParentId=? and SectionName=? and SettingName=?";
        
    //  Construct objects using super class
    //
    public ServerTaskSettingTable()
    {
        super(CLASS_INFO);
    }
    
    //
    //  Get all of the task settings for a task 
    //
    public static final Collection getByTaskId(Connection connection, int taskId)
        throws SQLException
    {
        // Returns every setting row for taskId in a LinkedList, which is empty when the task has
        // none.
        PreparedStatement statement = null;
        LinkedList list = new LinkedList();
        try
        {
        	statement = connection.prepareStatement(SQL_SELECT_BY_TASK_ID);
            statement.setInt(1, taskId);
            list.addAll(DatabaseObject.getByQuery(
            		connection,
            		statement, 
            		ServerTaskSettingTable.class, 
                                1, 
                                -1));
        }
        finally
        {
            DatabaseUtil.close(statement);
        }
        return list;
    }       

    //  Get a task setting by three part identity
    public static final ServerTaskSettingTable getByIdentity(
    	    Connection connection,
        int taskId,
        String sectionName,
        String settingName)
        throws SQLException
    {
        // Returns the setting that matches taskId, sectionName and settingName, or null when no
        // row matches; when several rows match, the first one the collection yields is used.
        PreparedStatement statement = null;
        ServerTaskSettingTable setting = null;
        try
        {
        	statement = connection.prepareStatement(SQL_SELECT_BY_IDENTITY);
            statement.setInt(1, taskId);
            statement.setString(2, sectionName);
            statement.setString(3, settingName);
            Collection list = DatabaseObject.getByQuery(
            		connection,
            		statement, 
            		ServerTaskSettingTable.class);
            if (list.size() > 1)
            {
                setting = (ServerTaskSettingTable)list.iterator().next();
            }
            else if (list.size() == 1)
            {
                setting = (ServerTaskSettingTable)list.iterator().next();
            }
        }
        finally
        {
            DatabaseUtil.close(statement);
        }
        return setting;
    }       
    
    //  Getters and setters
    // 
    public int getParentId()
	{
		return m_id;
	}
	public void setParentId(int id)
	{
		this.m_id = id;
	}
	public int getTaskId()
	{
		return getParentId();
	}
	public void setTaskId(int id)
	{
		setParentId(id);
	}
	
	public String getSectionName()
	{
		return m_sectionName;
	}
	public void setSectionName(String sectionName)
	{
		this.m_sectionName = sectionName;
	}
	
	public String getSettingName()
	{
		return m_settingName;
	}
	public void setSettingName(String settingName)
	{
		this.m_settingName = settingName;
	}
	
	public String getSettingValue()
	{
		return m_settingValue;
	}
	public void setSettingValue(String value)
	{
		this.m_settingValue = value;
	}

	public byte[] getTimestamp()
	{
		return m_timestamp;
	}
	public void setTimestamp(byte[] timestamp)
	{
		this.m_timestamp = timestamp;
	}
	
	public byte[] getHiddenTimestamp()
	{
		return m_htimestamp;
	}
	public void setHiddenTimestamp(byte[] timestamp)
	{
		this.m_htimestamp = timestamp;
	}
		
    //  Convert to a string for debug purposes
    public String toString()
    {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    } 
    
    
}
