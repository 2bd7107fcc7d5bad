package com.zenrivio.epo.common.db.destination;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.resource.Resource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * An e-mail contact: a row of the Contact table (ContactId, Name, EmailAddress).
 */
public class Contact extends DestinationTable
{
    private static final Logger m_log = Logger.getLogger(Contact.class);

    public static final String TABLE_NAME = "Contact";
    public static final String THIRD_COLUMN_NAME = "EmailAddress";

    public static final int MAX_LEN_NAME = 255;
    public static final int MAX_LEN_EMAIL = 254;

    private String m_emailAddress = "";

    public Contact()
    {
        super();
        setName("");
    }

    /**
     * @return all contacts, by name
     */
    public static Contact[] getAll(Connection con)
        throws SQLException
    {
        Vector results = DatabaseObject.getByQuery(con, "select * from " + TABLE_NAME + " order by Name", Contact.class);
        return (Contact[]) results.toArray(new Contact[results.size()]);
    }

    /**
     * @return the contact of that id, or null
     */
    public static Contact getById(Connection con, long id)
        throws SQLException
    {
        PreparedStatement ps = con.prepareStatement("select * from " + TABLE_NAME + " where ContactId=?");
        ps.setLong(1, id);
        Vector results = DatabaseObject.getByQuery(con, ps, Contact.class);
        return results.isEmpty() ? null : (Contact) results.firstElement();
    }

    /**
     * Deletes the contact of that id.
     */
    public static void deleteFromDatabase(Connection con, long id)
        throws SQLException
    {
        PreparedStatement ps = con.prepareStatement("delete from " + TABLE_NAME + " where ContactId=?");
        try
        {
            ps.setLong(1, id);
            ps.executeUpdate();
        }
        finally
        {
            DatabaseUtil.close(ps);
        }
    }

    /**
     * Counts what sends to the contact: e-mail responses of the compliance database (their ContactID
     * setting) and e-mail notification targets of the alerting database (an "@id" entry in their
     * recipients). A table that this database does not have counts 0.
     */
    public static int countContactUses(Connection con, long id)
    {
        int count = 0;
        try
        {
            PreparedStatement ps = con.prepareStatement(
                "select count(*) from ActionSettings where Name='ContactID' and Value=?");
            try
            {
                ps.setString(1, String.valueOf(id));
                ResultSet rs = ps.executeQuery();
                rs.next();
                count += rs.getInt(1);
            }
            finally
            {
                DatabaseUtil.close(ps);
            }
        }
        catch (SQLException e)
        {
            m_log.debug("Failed to count contact uses in responses.", e);
        }

        try
        {
            PreparedStatement ps = con.prepareStatement(
                "select s.Value from NotificationTarget as n"
                + " join NotificationTargetSettings as s on n.NotificationTargetId=s.NotificationTargetId"
                + " where n.RuleClassName='smtp' and s.Name='Recipients'");
            try
            {
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    String[] recipients = (rs.getString(1) == null) ? new String[0] : rs.getString(1).split(";");
                    for (int ii = 0; ii < recipients.length; ++ii)
                    {
                        if (recipients[ii].trim().equals("@" + id))
                        {
                            ++count;
                        }
                    }
                }
            }
            finally
            {
                DatabaseUtil.close(ps);
            }
        }
        catch (SQLException e)
        {
            m_log.debug("Failed to count contact uses in notification targets.", e);
        }
        return count;
    }

    // DestinationTable methods
    public String getThirdColumnLabel(String lang)
    {
        return Resource.getString("contact_email_address", lang);
    }

    public String getThirdColumnName()
    {
        return THIRD_COLUMN_NAME;
    }

    public String getTable()
    {
        return TABLE_NAME;
    }

    public String getEmailAddress()
    {
        return m_emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        m_emailAddress = emailAddress;
    }
}
