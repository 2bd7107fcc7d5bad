package com.zenrivio.epo.compliance.ui.cactustests.util;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.compliance.ui.DisplayMachinesBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Shared helpers for the Cactus tests. The test contact is identified only by the name and address
 * constants below.
 */
public class CactusUtil extends TestCase {

    public static final String emailName = "Captain Obvious!";

    public static final String emailAddress = "a@b.com";

    /**
     * Both name and address must match, so only contacts created with these two constants are
     * found or deleted. Neither constant contains a single quote, so the quoted literals stay well
     * formed.
     */
    public static final String CACTUS_CONTACT_QUERY = "select * from Contact "
            + "where Name = '" + emailName + "' and EmailAddress ='"
            + emailAddress + "'";

    /**
     * @param conn database connection object
     * @return Vector a Vector of Contact objects
     * @throws SQLException problem occurred when reading from the database
     */
    public static Vector getTestContact(final Connection conn)
            throws SQLException {
        return Contact.getByQuery(conn, CACTUS_CONTACT_QUERY,
                Contact.class);
    }

    /**
     * @param conn database connection object
     * @throws SQLException problem occurred when reading/writing to the database
     */
    public static void deleteTestContacts(final Connection conn)
            throws SQLException {

        Vector contacts = Contact.getByQuery(conn, CACTUS_CONTACT_QUERY,
                Contact.class);

        // With no matching contacts nothing is deleted and no commit is issued.
        if (contacts.size() > 0) {
            Contact[] contactArray = (Contact[]) contacts
                    .toArray(new Contact[0]);

            for (int i = 0; i < contactArray.length; i++) {
                Contact.deleteFromDatabase(conn, contactArray[i].getId());
            }
            // A single commit covers all the deletes in the loop.
            conn.commit();
        }
    }

    /**
     * @param name String
     * @param req HttpServletRequest
     * @throws Exception problem occurred
     */
    public static void isGood(final String name,
            final HttpServletRequest req) throws Exception {

        DisplayMachinesBean bean = new DisplayMachinesBean();

        // Passes only when validate returns null, which means no redirect page was produced.
        Assert.assertTrue(bean.validate(req) == null);
    }

    /**
     * @param req HttpServletRequest
     * @throws Exception problem occurred
     */
    private void isBad(final HttpServletRequest req)
            throws Exception {
        boolean exceptionThrown = false;
        DisplayMachinesBean bean = new DisplayMachinesBean();

        try {
            bean.validate(req);
        } catch (Exception _ex) {
            exceptionThrown = true;
        }

        // Only a thrown exception counts as a failed validation. A non-null return value does not.
        if (!exceptionThrown) {
            throw new Exception("Failed Cactus Test");
        }
    }
}
