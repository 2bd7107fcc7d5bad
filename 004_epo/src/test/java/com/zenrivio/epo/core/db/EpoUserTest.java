package com.zenrivio.epo.core.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * Reading an account from UserTable and checking its password.
 */
public class EpoUserTest extends TestCase
{
    public EpoUserTest(String name)
    {
        super(name);
    }

    private Connection m_con;

    public void setUp() throws Exception
    {
        m_con = DriverManager.getConnection("jdbc:h2:mem:epousertest;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE");
        Statement st = m_con.createStatement();
        st.execute("create table UserTable (AutoID int identity primary key, UserName varchar(64), Password varchar(64),"
                   + " TheTimestamp varbinary(8), TheHiddenTimestamp varbinary(8), RootNodeId int, WriteAccess bit, NTUser bit)");
        st.execute("create table EPOSiteUserPermissions (UserID int, NodeID int)");
        st.execute("insert into UserTable (UserName, Password, TheTimestamp, RootNodeId, WriteAccess, NTUser) values ('admin', '"
                   + EpoPassword.hashAndBase64Passphrase("admin", "s3cret") + "', X'0000000000000001', 0, 1, 0)");
        st.execute("insert into EPOSiteUserPermissions values (1, 7)");
        st.close();
    }

    public void tearDown() throws Exception
    {
        m_con.createStatement().execute("drop all objects");
        m_con.close();
    }

    /**
     * The row fills the bean through its setters, and only the right password passes.
     */
    public void testGetByNameAndPassword() throws Exception
    {
        EpoUser user = EpoUser.getByName(m_con, "admin");
        assertEquals(1, user.getAutoId());
        assertEquals(Boolean.TRUE, user.getWriteAccess());
        assertEquals(new Long(0), user.getRootNodeId());
        assertFalse(user.isSiteAccount());
        assertEquals(8, user.getTheTimestamp().length);
        assertEquals(java.util.Arrays.asList(new Object[] { new Long(7) }), user.getRootNodeIds());

        assertTrue(user.validateLogin("s3cret"));
        assertFalse(user.validateLogin("S3cret"));
        assertNull(EpoUser.getByName(m_con, "nobody"));
    }
}
