package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.common.ui.util.UIPropStack;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.EventLog;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.EventLogPropDisplay;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Renders the paged, sorted and filtered list of event logs.
 */
public class DisplayEventsListBean extends ActionBeanBase {
    private static final Logger m_log = Logger.getLogger(DisplayEventsListBean.class);

    public static final String ACTION_STRING = "displayevents.do";

    /**
     * Performs no validation.
     *
     * @param request a <code>HttpServletRequest</code> value
     * @return a <code>String</code> value
     * @exception Exception if an error occurs
     */
    public String validate(HttpServletRequest request) throws Exception { return null; }

    /**
     * This method creates and formats HtmlTable object for this bean.
     *
     * @param entries a <code>EventLog</code> array
     * @param ps a <code>PaginationState</code> value
     * @param prop a <code>EventLogPropDisplay</code> value
     * @param pageStartIndex an <code>int</code> value
     * @param totalrows an <code>int</code> value
     * @param languageCode a <code>String</code> value
     * @return an <code>HtmlTable</code> value
     * @exception Exception if an error occurs
     */
    private HtmlTable makeTable(EventLog[] entries,
                                PaginationState ps,
                                EventLogPropDisplay prop,
                                int pageStartIndex,
                                int totalrows,
                                String languageCode) throws Exception {
        HtmlTable table;
        HtmlTableHeader header;
        HtmlTableRow row;
        Object value;
        String valStr = null;
        int criterionID;

        table = new HtmlTable();
        Configuration cfg = Server.getConfiguration();
        int sortCol = ps.getSortCol();
        // The configured columns are colon-separated IDs. For example, "1:4:7" gives three columns
        // in that order. A non-numeric entry makes parseInt throw.
        String[] eventsListColsStr = cfg.getEventsListCols().split(":");
        table.setId("actionList");
        table.setHasCheckbox(true);
        table.setPaginationMgr(ps.getPagMgr());
        StringBuffer sb = new StringBuffer(256);

        // Set up the header info 
        header = table.getHeader(); 
        for (int i = 0; i < eventsListColsStr.length; i++) {             
            criterionID = Integer.parseInt(eventsListColsStr[i]);
            // 'Master' checkbox
            header.setCheckboxId("checkboxToggle");
            sb.append("<a href='Javascript:sortByCol(")
              .append(eventsListColsStr[i]).append(")' class='blackLink'>")
              .append(prop.getTruncatedHeader(criterionID))
              .append("</a>");
            // Only the current sort column's header gets the sort-order marker.
            if (criterionID == sortCol)
                sb.append(HtmlTable.getSortMarker(ps.getSortOrder(), languageCode));
            header.addCell(sb.toString());
            // The buffer is reset so that each header cell starts empty.
            sb.setLength(0);
        }

        // Now do the table body.
        if (entries != null) {
            m_log.debug("pagestartindex:" + pageStartIndex + "    totalrows:" + totalrows);
            // The list count has to be set before computePagination so that pagination uses the
            // current total.
            ps.getPagMgr().setListCount(totalrows);
            ps.getPagMgr().computePagination();
            // entries holds only the fetched page, so lastrow is clamped to its length. For
            // example, start 21 with page count 20 gives 41, then entries.length such as 20.
            int lastrow = pageStartIndex + cfg.getPageCount();
            if (lastrow > entries.length)
                lastrow = entries.length;
            for (int i = 0; i < lastrow; i++) {
                row = table.addRow();
                // Event types 1 to 3 keep their own row type; any other type falls to row type 4.
                switch (entries[i].getEventType()) {
                case 1:
                    row.setRowType(1);
                    break;
                case 2:
                    row.setRowType(2);
                    break;
                case 3:
                    row.setRowType(3);
                    break;
                default:
                    row.setRowType(4);
                }
                prop.setDbo(entries[i]);
                // Each row's checkbox is named from the event id, e.g. id 42 gives "patEvent42".
                row.setCheckboxId("patEvent"+entries[i].getId());
                for (int j = 0; j < eventsListColsStr.length; j++) {
                    criterionID = Integer.parseInt(eventsListColsStr[j]);
                    // Reset per cell so a null property never shows the previous cell's text.
                    valStr = null;
                    value = prop.getFullProperty(criterionID);
                    if (value!=null)
                        valStr = value.toString();
                    // Make a clickable table cell:
                    row.addCell(StringUtil.safeHtml(valStr))
                       .setOnClick(new StringBuffer()
                                        .append("clickNonCheckboxCell(")
                                        .append(entries[i].getId())
                                        .append(",").append(pageStartIndex+i)
                                        .append(")")
                                        .toString()); 
                }
            }// for (int i = 0; i < lastrow; i++)
        }
        return table;
    } 
    /**
     * Creates the HTML markup for the events list page.
     *
     * @param request A <code>HttpServletRequest</code> object required to create this
     * action bean.
     * @param response A <code>HttpServletResponse</code> object required to create this
     * action bean.
     * @return The next page to go to
     * @exception Exception if an error occurs
     */
    public String execute(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        final String languageCode = UserUtil.getLanguageForUser(request);
        // Filter 1 applies when neither the request nor the session holds a valid filter.
        int filterVal = 1;
        Connection db = null;
        String query = null;

        // Get the property display for event logs.
        EventLogPropDisplay prop = (EventLogPropDisplay)
                                   Server.getPropDisplayFactory().
                                   createPropDisplay(EventLog.class,
                                                     UserUtil.getEpoUser(request));
        Configuration config = Server.getConfiguration();
        // Get the value for Events Filter if there was a new one requested.
        String strFilterVal = request.getParameter("eventsFilter");
        // A filter missing from the request falls back to the one saved in the session at the end
        // of the previous call.
        if (strFilterVal==null) {
            HttpSession session = request.getSession();
            strFilterVal = (String) session.getAttribute("eventsFilter");
        }
        String strIndex = request.getParameter("eventIndex");
        PaginationState ps = SessionState.getPaginationState("eventInfo",
            prop.getDefaultSortCol(), prop.getDefaultSortOrder(),
            config.getPageCount(), request);
        // The index stays 1 unless a positive integer eventIndex arrives; otherwise it is the
        // value returned by updateIndex.
        int startingIndex = 1;
        if ((strIndex!=null) && (strIndex.length()>0)
            && (SessionUtil.isIntegerGT(strIndex, 0))) {
            int index = Integer.parseInt(strIndex);
            startingIndex = ps.getPagMgr().updateIndex(index);
        }
        // Only a positive integer filter replaces the default.
        if ((strFilterVal!=null) && (strFilterVal.length()>0)
            && (SessionUtil.isIntegerGT(strFilterVal, 0))) {
            filterVal = Integer.parseInt(strFilterVal);
        }
        EventLog[] entries = null;
        // Build the query.
        query = QueryUtil.makeELQuery(filterVal);
        // add in order by clause for eventslist query
        query += prop.getOrderByClause(ps.getSortCol(), ps.getSortOrder());

        try {
            db = Server.getDb().getConnection();
            // First, we'll try to get the total number of entries.
            ps.getPagMgr().setListCount(DatabaseUtil.countRows(db,
                "EventLog as E",
                QueryUtil.getELQueryWhereClause(filterVal)));
            m_log.debug("Total rows from db query:" + ps.getPagMgr().getListCount());
            entries = EventLog.getByQuery(db, query, startingIndex,
                ps.getPagMgr().getItemsPerPage());
            // An empty result past the first page means the index is beyond the list. Pagination
            // is recomputed and the page fetched again at the corrected index.
            if (((entries==null) || (entries.length<1))
                && (ps.getPagMgr().getIndex()>1)) {
                m_log.debug("No events returned from db, past end of list.");
                // we were past the end of the list, recompute the pagination and retry
                ps.getPagMgr().computePagination();
                entries = EventLog.getByQuery(db, query,
                        ps.getPagMgr().getIndex(),
                        ps.getPagMgr().getItemsPerPage());
            }
            // Purge is enabled only for filter 7 with at least one matching event.
            if ((filterVal == 7) &&
                (ps.getPagMgr().getListCount()>0))
                request.setAttribute("purgeDisabled", new Boolean(false));
            else
                request.setAttribute("purgeDisabled", new Boolean(true));
        } finally {
            // Runs even if counting or fetching throws, so the connection is always released.
            DatabaseUtil.close(db);
        }

        // The table is built after the connection is closed. Null entries give a table with
        // headers only.
        HtmlTable rtnval = makeTable(entries, ps, prop, startingIndex,
                                     ps.getPagMgr().getListCount(), languageCode);
        request.setAttribute("eventInfo", rtnval.getHtml(languageCode));

        // Set the page attributes
        request.setAttribute("configureTableId", Integer.toString(3));
        request.setAttribute("curEventsFilterSetting", Integer.toString(filterVal));
        request.setAttribute("eventIndex", Integer.toString(startingIndex));
        // The filter is saved in the session so a request without one reuses it.
        request.getSession().setAttribute("eventsFilter", Integer.toString(filterVal));
        SessionUtil.setAutoRefreshParams(request,
            config.getAutoRefreshPeriod(),
            config.getAutoRefreshActivated());
        // The stored query carries the same order-by clause used to fetch this page.
        UIPropStack.initPropStack(ACTION_STRING,
                                  request,
                                  getClass(),
                                  query,
                                  ps.getPagMgr(),
                                  EventLog.class,
                                  null,
                                  null );

        return "eventslist.jsp";
    }
}
