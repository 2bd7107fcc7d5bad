package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.db.Tool;
import com.zenrivio.epo.core.db.EpoUser;

import java.sql.Connection;

/**
 * Tool rows are shown in every column and need no derived properties.
 */
public class ExtToolPropDisplay extends PropDisplay {
    /**
     *  Construct with a specific User
     */
    public ExtToolPropDisplay(EpoUser user) {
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
        return true;
    }

    /**
     * Which column to sort by if the user didn't specify anything.
     */
    public int getDefaultSortCol() {
        // Default sort is on column 3, not 2 as in the other displays.
        return 3;
    }

    public String getTableName() {
        return "Tools";
    }

    public String getIdColumnName() {
        return "Id";
    }
    
    public String getSelectColumns() {
        return "*";
    }

    public Class getDBClass() {
        return Tool.class;
    }
}
