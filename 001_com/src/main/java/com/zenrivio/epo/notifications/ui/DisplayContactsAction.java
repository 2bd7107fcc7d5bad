package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.common.db.destination.DestinationTable;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.server.Server;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Retrieves the list of all database contacts for display on the contacts.jsp.
 *
 */
public class DisplayContactsAction extends DisplayDestinationsActionBase
{

    /**
     * The base class forwards to this page after loading the table data.
     */
    public DisplayContactsAction()
    {
        m_returnPage = "contacts.jsp";
    }

    /**
     * Gets the name for the third column to display in the table.
     *
     * @return NULL or the name of the column to display in the third
     *         column in the table.
     */
    public String getThirdColumnLabel(String lang)
    {
        // The label comes from a new Contact instance, for the bean's language.
        return(new Contact().getThirdColumnLabel(m_lang));
    }

    /**
     * @return The number of notification actions that use this target.
     */
    public int countActionsWithUse(long id) throws SQLException
    {
        // Opens its own connection on each call, so calling it once per table row opens one
        // connection per row.
        int count = 0;

        Connection conn = null;

        try
        {
            // Closed in the finally block, whether or not the count query throws.
            conn = Server.getDb().getConnection();

            // Get the count of usages.
            return(Contact.countContactUses(conn, id));
        }
        finally
        {
            // Close the connection before leaving the method.
            DatabaseUtil.close(conn);
        }
    }

    /**
     * Queries all of the contacts from the database.
     *
     * @return The table data for use by the base class.
     */
    public DestinationTable[] getTableData() throws SQLException
    {
        // All contacts are loaded in one query on a connection that is closed afterwards.
        Connection conn = null;

        try
        {
            conn = Server.getDb().getConnection();

            // Get all of the elements in the database.
            return(Contact.getAll(conn));
        }
        finally
        {
            // Close the connection before leaving the method.
            DatabaseUtil.close(conn);
        }
    }
}
