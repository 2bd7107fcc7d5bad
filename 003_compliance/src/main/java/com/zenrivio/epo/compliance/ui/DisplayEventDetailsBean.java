/*
 * Renders the details page for one event log record by supplying the hooks SnowcapPropPage calls:
 * request parameter names, the column ids to show, per-cell markup, and markup placed after the
 * property table. doPostTableStuff loads one sorted page of the event's ActionStatus rows, builds
 * their table, and exposes the host, network and sensor ids plus the action page index as request
 * attributes. It then pushes the action query and its pagination manager onto the UI property
 * stack under this page's action name.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.common.ui.util.UIPropStack;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.EventLog;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionStatusPropDisplay;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * This class is used to process the display event details bean.  It contains
 * all the logic for the bean.
 *
 */
public class DisplayEventDetailsBean extends SnowcapPropPage {
    public static final String ACTION_STRING = "displayeventdetails.do";

    protected String getActionName() {
        return ACTION_STRING;
    }

    protected Class getBeanClass() {
        return getClass();
    }

    protected String getClickedIDParam() {
        return "eventLogId";
    }

    protected String getIndexParam() {
        return "eventIndex";
    }

    protected String doPostTableStuff(DatabaseObject dbo,
                                      PropDisplayInterface pdi,
                                      HttpServletRequest req) throws Exception {
        final String languageCode = UserUtil.getLanguageForUser(req);
        EventLog event = (EventLog)dbo;
        StringBuffer sb = new StringBuffer();

        Connection db = null;
        ActionStatus[] entries = new ActionStatus[0];
        String query;

        // Get properties for a sorted entries list.
        ActionStatusPropDisplay atd = (ActionStatusPropDisplay)
          Server.getPropDisplayFactory().createPropDisplay(ActionStatus.class,
                                                           UserUtil.getEpoUser(req));
        Configuration config = Server.getConfiguration();
        String strIndex = req.getParameter("actionIndex");
        // Keyed by "actionsByEventInfo" so the action table's sort column, order and page index
        // live in the session apart from the events list's "eventInfo" state, starting from the
        // action display's default sort.
        PaginationState ps = SessionState.getPaginationState("actionsByEventInfo",
            atd.getDefaultSortCol(), atd.getDefaultSortOrder(),
            config.getPageCount(), req);
        // The stored index changes only when the parameter is non-empty and
        // SessionUtil.isIntegerGT accepts it against 0; otherwise the page from the session state
        // is reused.
        if ((strIndex!=null) && (strIndex.length()>0)
            && (SessionUtil.isIntegerGT(strIndex, 0))) {
            int index = Integer.parseInt(strIndex);
            ps.getPagMgr().updateIndex(index);
        }

        // List of entries for event.
        query = QueryUtil.getByEventLogIdSQL(event.getId());
        // add in order by clause for actionsByEvent query
        query += atd.getOrderByClause(ps.getSortCol(), ps.getSortOrder());

        // The row count uses only the WHERE clause, so the table's paging reflects every action of
        // this event, not just the fetched page.
        try {
            db = Server.getDb().getConnection();
            entries = ActionStatus.getByQuery(db, query,
                ps.getPagMgr().getIndex(), config.getPageCount());
            // Get the number of entries.
            int cnt = DatabaseUtil.countRows(db, "ActionStatus",
                QueryUtil.getByEventLogIdWhereClause(event.getId(), null));
            // Get the markup for the entries table.
            sb.append("<h5>")
              .append(Resource.getString("displayeventdetailsbean_actions", languageCode))
              .append(Resource.getString("common_colon", languageCode))
              .append("</h5>\n");
            // Create the action status table markup
            String tabMarkup = DisplayActionStatusBean.buildActionStatusTable(entries,
                                                                              ps,
                                                                              cnt,
                                                                              Server.getConfiguration(),
                                                                              atd,
                                                                              languageCode);
            sb.append(tabMarkup);
        } finally {
            // Runs whether the fetch or the markup succeeds or throws; the exception still reaches
            // the caller, and the request attributes below are then never set.
            DatabaseUtil.close(db);
        }

        // Missing ids become empty strings, so these three attributes are never null.
        req.setAttribute("machineId", (event.getHostId()!=null) ? event.getHostId().toString() : "");
        req.setAttribute("subnetId", (event.getNetworkId()!=null) ? event.getNetworkId().toString() : "");
        req.setAttribute("sensorId", (event.getSensorId()!=null)  ? event.getSensorId().toString() : "");
        // Read after any updateIndex call, so it reports the page actually fetched.
        req.setAttribute("actionIndex", Integer.toString(ps.getPagMgr().getIndex()));

        // Pushed rather than initialized, so this page stacks on whatever the events list started
        // with initPropStack.
        UIPropStack.pushPropStack(getActionName(),
                                  req,
                                  getClass(),
                                  query,
                                  ps.getPagMgr(),
                                  ActionStatus.class,
                                  null,
                                  null);

        return sb.toString();
    }

    /**
     * An archived event counts as dismissed.
     */
    protected boolean isDismissed(DatabaseObject dbo) {
        EventLog ev = (EventLog) dbo;
        return ev.getArchive();
    }

    /**
     * The order of these ids sets the column order; 9 and 15 are the ones getPropCellMarkup turns
     * into links.
     */
    protected int[] getColumns() { return new int[]{14, 13, 9, 15, 12}; }

    protected PropDisplayInterface getPropDisplay(EpoUser user) {
         return Server.getPropDisplayFactory().createPropDisplay(
           EventLog.class,
           user);
     }

    protected String getHeaderCellMarkup(int colID, String val,
                                         DatabaseObject dbo,
                                         String languageCode) {
        // Header text is returned unchanged.
        String tmp = val;
        return tmp;
    }

    protected String getPropCellMarkup(int colID, String val,
                                       DatabaseObject dbo,
                                       String languageCode) {
        // Values equal to the localized "undefined" or "n/a" text are returned plain, so these
        // placeholders are never linked.
        if ((val.equals(Resource.getString("eventdetailpropdisplay_undefined",
                                          languageCode))
            || (val.equals(Resource.getString("eventdetailpropdisplay_na",
                                              languageCode))))) {
            return val;
        }
        String tmp = null;
        switch (colID) {
        case 9:
            // The value is wrapped in a link whose jumpTo call targets the machine details action.
            tmp = "<a href='Javascript:jumpTo(\"displaymachinedetails.do\");'>" + val + "</a>";
            break;
        case 15:
            // Same as above, but targeting the subnet details action.
            tmp = "<a href='Javascript:jumpTo(\"displaysubnetdetails.do\");'>" + val + "</a>";
            break;
        default:
            tmp = val;
        }
        return tmp;
    }

    protected String getPropertyTableName() {
        return "eventDetailsTable";
    }

    protected String getPostPropertyTableName() {
        return "eventDetailsTablePostProps";
    }

    protected String getNextPage() {
        return "eventdetails.jsp";
    }

    protected String getBaseStringKey(){
        return "displayeventdetailsbean";
    }
    protected void calculateProperties(Connection con,DatabaseObject dbo)throws Exception{
        // Only EventLog records get their properties calculated; any other object passes through
        // untouched.
        if (dbo instanceof EventLog) {
            EventLog evt = (EventLog)dbo;
            evt.calculateProperties(con);
        }
    }
}
