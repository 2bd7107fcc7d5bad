package com.zenrivio.epo.core.db.base;

import com.zenrivio.epo.core.db.EpoUser;

import java.sql.Timestamp;

/**
 * Database objects stored in and read from the epo database, opened from settings that choose
 * the SQL Server driver (the stand-in handing on to H2).
 */
public class DatabaseObjectTest extends EpoDbTestCase
{
    public DatabaseObjectTest(String name)
    {
        super(name);
    }

    /**
     * An added object gets its new id through @@IDENTITY; an update changes only its row.
     */
    public void testAddAndUpdate() throws Exception
    {
        DatabaseUtil.executeUpdate(m_con, "create table [#DBOTest] (Id int identity primary key, Name varchar(20),"
            + " Age int, Birthday datetime, Hungry bit, Color varchar(30), City varchar(50), Height int,"
            + " Weight bigint, Motto varchar(40) generated always as (Name || ' is hungry'))");
        try
        {
            DBOTest2 ann = new DBOTest2();
            ann.setName("Ann");
            ann.setAge(31);
            ann.setBirthday(Timestamp.valueOf("1975-04-01 10:00:00"));
            ann.add(m_con);
            DBOTest2 bob = new DBOTest2();
            bob.setName("Bob");
            bob.add(m_con);
            assertEquals(ann.getId() + 1, bob.getId());

            ann.setAge(32);
            ann.update(m_con);
            DBOTest2 read = DBOTest2.getById(m_con, ann.getId());
            assertEquals(32, read.getAge());
            assertEquals(Timestamp.valueOf("1975-04-01 10:00:00"), read.getBirthday());
            assertEquals(0, DBOTest2.getById(m_con, bob.getId()).getAge());
        }
        finally
        {
            DatabaseUtil.executeUpdate(m_con, "drop table [#DBOTest]");
        }

    }

    /**
     * The seeded administrator.
     */
    public void testSeedRows() throws Exception
    {
        EpoUser admin = EpoUser.getByName(m_con, "admin");
        assertTrue(admin.validateLogin("admin123"));
        assertFalse(admin.validateLogin("admin124"));
        assertFalse(admin.isSiteAccount());
        assertFalse(admin.isReviewer());
    }
}
