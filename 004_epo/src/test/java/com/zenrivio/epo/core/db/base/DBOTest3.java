/*
 * Test entity with the same ten-column mapping of the #DBOTest table as DBOTest2, but built on
 * ChangeTrackingDBOImpl, so both bases can be exercised against one table. The static CLASS_INFO
 * drives the base class, the accessors expose the private fields, and the finders pass select text
 * to DatabaseObject.getByQuery to get DBOTest3 objects back.
 */
package com.zenrivio.epo.core.db.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

public class DBOTest3 extends ChangeTrackingDBOImpl
{
    /**
     * Passed as the third argument of the Name, Color and City string columns below; Motto passes
     * 0 there.
     */
    public static final int MAX_LEN_NAME = 20;
    public static final int MAX_LEN_COLOR = 30;
    public static final int MAX_LEN_CITY = 50;

    /**
     * One static ClassInfo, separate from DBOTest2's, is given to the base constructor by every
     * DBOTest3.
     */
    static final DatabaseObjectImpl.ClassInfo CLASS_INFO = new DatabaseObjectImpl.ClassInfo(
        DBOTest3.class, "#DBOTest",
        new DatabaseObjectImpl.Column[] {
            new DatabaseObjectImpl.IntColumn("Id", 9),
            new DatabaseObjectImpl.StringColumn("Name", 2, MAX_LEN_NAME),
            new DatabaseObjectImpl.IntColumn("Age", 0),
            new DatabaseObjectImpl.TimestampColumn("Birthday", 0),
            new DatabaseObjectImpl.BooleanColumn("Hungry", 0),
            new DatabaseObjectImpl.StringColumn("Color", 0, MAX_LEN_COLOR),
            new DatabaseObjectImpl.StringColumn("City", 0, MAX_LEN_CITY),
            new DatabaseObjectImpl.IntColumn("Height", 0),
            new DatabaseObjectImpl.LongColumn("Weight", 0),
            new DatabaseObjectImpl.StringColumn("Motto", 4, 0)
        });

    /**
     * The setting lives on the shared static CLASS_INFO, so it stays in force for all later
     * DBOTest3 objects until switched back.
     */
    public static void setResultsByName(boolean enable)
    {
        CLASS_INFO.setResultsByName(enable);
    }

    public DBOTest3()
    {
        super(CLASS_INFO);
    }

    public int getId()
    {
        return m_id;
    }
    public void setId(int value)
    {
        m_id = value;   
    }

    public int getAge()
    {
        return m_age;
    }
    public void setAge(int value)
    {
        m_age = value;   
    }

    public String getName()
    {
        return m_name;
    }
    public void setName(String value)
    {
        m_name = value;   
    }

    public Timestamp getBirthday()
    {
        return m_birthday;
    }
    public void setBirthday(Timestamp value)
    {
        m_birthday = value;   
    }

    public boolean getHungry()
    {
        return m_hungry;
    }
    public void setHungry(boolean value)
    {
        m_hungry = value;   
    }

    public String getColor()
    {
        return m_color;
    }

    public void setColor(String value)
    {
        m_color = value;
    }

    public String getCity()
    {
        return m_city;
    }

    public void setCity(String value)
    {
        m_city = value;
    }

    public int getHeight()
    {
        return m_height; 
    }

    public void setHeight(int value)
    {
        m_height = value;
    }

    public long getWeight()
    {
        return m_weight; 
    }

    public void setWeight(long value)
    {
        m_weight = value;
    }

    public String getMotto()
    {
        return m_motto;
    }

    public void setMotto(String value)
    {
        m_motto = value;
    }

    /**
     * Values a fresh DBOTest3 holds before a setter or a load changes them; only the birthday
     * starts as null.
     */
    private int m_id = -1;
    private String m_name = "";
    private int m_age = 0;
    private Timestamp m_birthday = null;
    private boolean m_hungry = false;
    private String m_color = "";
    private String m_city = "";
    private int m_height = 0;
    private long m_weight = 0;
    private String m_motto = "";

    /**
     * Concatenating the int id gives text such as "select * from #DBOTest where Id=5"; element 0
     * of the result is returned and any other matching rows are dropped.
     */
    public static final DBOTest3 getById(Connection con, int id) throws SQLException
    {
        return (DBOTest3) DatabaseObject.getByQuery(con,
            "select * from #DBOTest where Id=" + id, DBOTest3.class).get(0);
    }

    public static final DBOTest3 getByName(Connection con, String name) throws SQLException
    {
        // Single quotes are doubled so the name stays inside the SQL literal.
        String escaped = (name == null) ? null : name.replaceAll("'", "''");
        // The name O'Neil produces Name='O''Neil'. A null name becomes the text null, matching
        // that string rather than SQL NULL.
        return (DBOTest3) DatabaseObject.getByQuery(con,
            "select * from #DBOTest where Name='" + escaped + "'", DBOTest3.class).get(0);
    }
}
