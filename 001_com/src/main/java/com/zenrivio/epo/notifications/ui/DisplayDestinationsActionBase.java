/*
 * Builds the HTML table for a destination list page. execute asks the subclass for all rows
 * through getTableData and writes a three-column header whose middle label comes from
 * getThirdColumnLabel. addRows then fills one row per destination, and the rendered markup is
 * stored in the request as genericDestTable. Subclasses supply the data, the label, a usage count
 * per destination and the JSP path in m_returnPage. validate records the current user but never
 * stops the request.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.db.destination.DestinationTable;
import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableCell;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class DisplayDestinationsActionBase extends ActionBeanBase
{
    public abstract DestinationTable[] getTableData() throws SQLException;
    
    public abstract String getThirdColumnLabel(String lang);
    
    public abstract int countActionsWithUse(long id) throws SQLException;
    
    /**
     * Always returns null; its only effect is caching the request's user in m_epoUser.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        m_epoUser = UserUtil.getEpoUser(request);
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        DestinationTable[] aTables = getTableData();
        HtmlTable          oHtmlTable;
        
        oHtmlTable = new HtmlTable();
        HtmlTableHeader oHeader = oHtmlTable.getHeader();
        oHeader.addCell(Resource.getString("genericdestination_name", m_lang));
        oHeader.addCell(getThirdColumnLabel(m_lang));
        oHeader.addCell(Resource.getString("common_delete", m_lang));
        
        
        addRows(oHtmlTable, aTables, request);
        // The table is rendered in the language held in m_lang, so header and cell text share one
        // locale.
        request.setAttribute("genericDestTable", oHtmlTable.getHtml(m_lang));
        
        // Returns the page the subclass constructor stored, or null if none was set.
        return m_returnPage;
    }

    /**
     * Each destination yields a name cell, a value cell and a delete cell. Click handlers embed
     * the destination id, so id 42 gives editItem(42) and deleteItem(42).
     */
    private void addRows(HtmlTable oHtmlTable, DestinationTable[] aTables, HttpServletRequest request)
        throws Exception
    {
        int             nRowCnt, nCount;
        String          sWithinRet, sItemName, sSubject;
        
        nRowCnt = aTables.length;
        for (int i = 0; i < nRowCnt; ++i)
        {
            DestinationTable dt = aTables[i];
            HtmlTableRow oHtmlRow = oHtmlTable.addRow(4);
            HtmlTableCell oHtmlCell = oHtmlRow.addCell(StringUtil.safeHtml(dt.getName()));
            // The row_ index follows array order, so the first destination's name cell gets id
            // row_0.
            oHtmlCell.setId("row_"+i);
            if (SessionUtil.canEdit(request))
                oHtmlCell.setOnClick("editItem(" + dt.getId() + ")");

            oHtmlCell = oHtmlRow.addCell(StringUtil.safeHtml(dt.getThirdColumnValue()));
            if (SessionUtil.canEdit(request))
                oHtmlCell.setOnClick("editItem(" + dt.getId() + ")");

            // The delete cell has three states. Without edit permission, a disabled icon explains
            // the missing permission. With permission but a nonzero usage count, a disabled icon
            // says the item is in use. Otherwise an active icon calls deleteItem.
            if (!SessionUtil.canEdit(request))
            {
                sWithinRet = "<img src='images/DeleteItemDisabled.gif' alt='"
                    +Resource.getString("genericdestination_cannot_delete_no_perms", m_lang)
                    +"' "
                + "title='"+Resource.getString("genericdestination_cannot_delete_no_perms", m_lang)+"'>";
                
                oHtmlCell = oHtmlRow.addCell(sWithinRet);
                oHtmlCell.setStyle("cursor:default");
            }
            else
            {    
                // countActionsWithUse runs once per row, and only for users who can edit.
                nCount = countActionsWithUse(dt.getId()); 
                if (nCount != 0)
                {
                    // The in-use message is built from the same label shown as the third column
                    // header.
                    sItemName = getThirdColumnLabel(m_lang);
                    sSubject = Resource.formatString("genericdestination_in_use", sItemName, m_lang);
                    
                    sWithinRet = "<img src='images/DeleteItemDisabled.gif' "
                            + "alt='" + sSubject + "' " 
                            + "title='" + sSubject + "'>";
                    oHtmlCell = oHtmlRow.addCell(sWithinRet);
                    oHtmlCell.setStyle("cursor:default");

                } else 
                {
                    sWithinRet  = "<img src='images/DeleteItem.gif' "
                                + "alt='" + Resource.getString("common_delete", m_lang) + "' "
                                + "title='" + Resource.getString("common_delete", m_lang) + "' "
                                + "onclick='deleteItem(" + dt.getId() + ")' "
                                + "style='cursor:pointer;'>";
                    oHtmlCell = oHtmlRow.addCell(sWithinRet);
                }
              
            }
            // Centers whichever delete cell the branches above produced.
            oHtmlCell.setAlign("center");
        }
    }

    /**
     * Set by subclass constructors to the JSP that execute returns.
     */
    protected String    m_returnPage = null;
    protected EpoUser   m_epoUser    = null;  
}
