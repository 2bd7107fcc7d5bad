/*
 * Displays branch node records with a fixed set of columns, a name column whose Directory
 * placeholder is localized, and a constant ordering. Truncated and full values both come from
 * getFullProperty, which handles only column 2 itself and leaves the rest to PropDisplay.
 * localizeDirectory is also used by AlertUserRulePropDisplay for rule branch paths.
 */
package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.lang.reflect.InvocationTargetException;

/*
 * EpoBranchNodePropDisplay
 * 
 * this class chooses which columns of data to display, and how
 */
public class EpoBranchNodePropDisplay extends PropDisplay {

    /**
     * Runs StringUtil.substitute over the text with a map that returns the localized directory
     * label for the key Directory and an empty string for every other key. lang is final so the
     * anonymous map can read it.
     */
    public static final String localizeDirectory(String dir, final String lang) {
        return StringUtil.substitute(dir, new StringUtil.Map() {
            public String get( String key ) {
                if (key.equals("Directory")) {
                    return Resource.getString( "AlertUserRulepropdisplay_directory", lang);
                }
                return "";
            }
        });
    }

    /**
     * @see PropDisplay#getTruncatedProperty(int)
     */
    public String getTruncatedProperty(int property)
    throws NoSuchMethodException, IPFormatException, IllegalAccessException,
        InvocationTargetException {
        return getFullProperty(property);
    }

    /**
     * @see PropDisplay#getFullProperty(int)
     */
    public String getFullProperty(int property) throws NoSuchMethodException,
        IPFormatException, IllegalAccessException, InvocationTargetException {
        // Stays null when m_dbo is not an EpoBranchNode; unlike the alert rule display, no
        // escaping is applied here.
        String val = null;

        if (m_dbo != null && m_dbo instanceof EpoBranchNode) {
            EpoBranchNode node = (EpoBranchNode) m_dbo;
            
            switch (property) {
            case 2:
                val = localizeDirectory(node.getNodeName(), m_lang);
                break;

            default:
                val = super.getFullProperty(property, true);
            }
        }

        return val;
    }

    public EpoBranchNodePropDisplay(EpoUser user) {
        super(user);
    }

    /**
     * Which columns can we display in the view?
     */
    public boolean isPropertyDisplayable(int property) {
        // Columns below 8 are displayable, negative numbers included.
        if (property < 8)
            return true;
        return false;
    }

    /**
     * Which column to sort by if the user didn't specify anything.
     */
    public int getDefaultSortCol() {
        return 2;
    }

    public String getOrderByClause(int arg0, int arg1) {
        // Ignores the requested column and direction, so every request gets the default ordering.
        return getDefaultOrderByClause();
    }

    public String getTableName() {
        return "BranchNode";
    }

    public String getIdColumnName() {
        // The second entry of EpoBranchNode's property names serves as the id column.
        return EpoBranchNode.PROP_NAMES[1];
    }
    
    public String getSelectColumns() {
        return "*";
    }

    public Class getDBClass() {
        return EpoBranchNode.class;
    }
}
