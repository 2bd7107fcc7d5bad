package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.db.destination.Contact;
import com.zenrivio.epo.core.db.EpoUser;

import java.sql.Connection;

/**
 * this class chooses which columns of data to display, and how
 */
public class ContactPropDisplay extends PropDisplay {
    public ContactPropDisplay(EpoUser user) {
        super(user);
    }

    /*
     * @see com.zenrivio.epo.notifications.ui.util.PropDisplay#calculateProperties()
     */
    public void calculateProperties(Connection epoConn, Connection alertingConn) throws Exception {
    }

    /**
     * Which columns can we display in the view?
     */
    public boolean isPropertyDisplayable(int property) {
        // Every contact column is shown, whatever the index.
        return true;
    }

    /**
     * Which column to sort by if the user didn't specify anything.
     */
    public int getDefaultSortCol() {
        return 2;
    }

    public String getTableName() {
        return "Contact";
    }

    public String getIdColumnName() {
        return "Id";
    }
    
    public String getSelectColumns() {
        return "*";
    }

    public Class getDBClass() {
        return Contact.class;
    }
}
