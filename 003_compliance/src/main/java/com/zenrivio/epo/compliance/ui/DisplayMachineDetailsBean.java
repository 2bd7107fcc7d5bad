/*
 * Builds the detail page for one host as a property page over the Hosts table, keyed by HostId and
 * backed by the Host class. The hooks in this file give the property columns, the page names and
 * the per-column cell markup. The comment column is drawn as an editable text box with a save
 * button. After the property table, doPostTableStuff loads the host's ActionStatus records, sorted
 * by the session's pagination state, and appends them as a checkbox table built by
 * buildActionEventTable. It also stores the request attributes that machinedetails.jsp reads.
 * calculateProperties recomputes the host's derived values against the current time and the
 * configured machine window.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableCell;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.common.ui.util.PropDisplayInterface;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionStatusPropDisplay;
import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

/**
 * Invoked on the action {@link DisplayMachineDetailsBean#ACTION_STRING}.
 */
public class DisplayMachineDetailsBean extends SnowcapPropPage {

    public static final String ACTION_STRING = "displaymachinedetails.do";

    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getActionName()
     */
    protected String getActionName() {
        return ACTION_STRING;
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getClickedIDParam()
     */
    protected String getClickedIDParam() {
        return "machineId";
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getIndexParam()
     */
    protected String getIndexParam() {
        return "machineDetailsIndex";
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#doPostTableStuff(com.zenrivio.epo.core.db.base.DatabaseObject, com.zenrivio.epo.common.ui.util.PropDisplayInterface, javax.servlet.http.HttpServletRequest)
     */
    protected String doPostTableStuff(DatabaseObject hostObject, PropDisplayInterface hostBean,
            HttpServletRequest request) throws Exception {
        // The language is fetched once and passed to every Resource lookup and to the table
        // builder, so headers, sort markers and labels all use the user's language.
        String lang = UserUtil.getLanguageForUser(request);
        ActionStatusPropDisplay actionPD = (ActionStatusPropDisplay)Server.getPropDisplayFactory()
            .createPropDisplay(ActionStatus.class, 
                    UserUtil.getEpoUser(request));
        StringBuffer buffer = new StringBuffer();
        Host machine = (Host)hostObject;
        ActionStatus[] actionResults;
        Connection conn = null;
        Configuration config = Server.getConfiguration();

        SessionUtil.handleButtonState(request, "selectMachineDetailsAction");
        // The attribute name matches getClickedIDParam, so the page carries the same host id back
        // under the parameter name this bean reads.
        request.setAttribute("machineId", Integer.toString(machine.getId()));
        
        // ***************** Build the table of events and actions ******************
        buffer.append("<h5>" + 
        	Resource.getString("displaymachinedetailsbean_eventsandactions", lang) + 
        	Resource.getString("common_colon", lang) + "</h5>\n");

        // The sort column and order come from this session-held state. Both the SQL ORDER BY built
        // below and the header sort marker read the same values, so the marked column always
        // matches the real row order.
        PaginationState pagState = 
            SessionState.getPaginationState("eventsAndActionsForMachineInfo",
                    15, actionPD.getDefaultSortOrder(),
                    config.getPageCount(), request);

        // The host-id join text must come first and the ORDER BY is appended after it.
        // ActionStatus.getByQuery receives the two as one query fragment, so swapping them would
        // produce invalid SQL.
        String orderClause = QueryUtil.getJoinByHostIdSQL(machine.getId());
        orderClause += actionPD
            .getOrderByClause(pagState.getSortCol(), pagState.getSortOrder());
        
        // The finally block returns the connection even when the query, the table build or a
        // property lookup throws.
        try {
            conn = Server.getDb().getConnection();
            
            // A null result is accepted here because buildActionEventTable swaps it for an empty
            // array, which yields a table with headers and no rows.
            actionResults = ActionStatus.getByQuery(conn, orderClause);
            
            // We have populated the actionResults array, so let us go ahead and build 
            // the table now
            buffer.append(buildActionEventTable(actionResults, actionPD, pagState.getSortCol(), 
                pagState.getSortOrder(), lang));

            // Property 29 of the host followed by the host's id
            request.setAttribute("machineStatusAndId", 
                hostBean.getFullProperty(29) + machine.getId());

            request.setAttribute("actionsListAllActions", ActionUtil.getActions());
            
            // ******************** Machine details section ***************************************
            request.setAttribute("machineDetailsStatus", Integer.toString(machine.getStatus()));

        } finally {
            DatabaseUtil.close(conn);
        }
        return buffer.toString();
    }

    /**
     * Builds a table containing the action and event information related to the specified host.
     */
    private String buildActionEventTable(ActionStatus[] actionResults, 
            ActionStatusPropDisplay actionPD, int sortCol, int sortOrder, String lang)
        throws Exception {
        
        StringBuffer cellBuffer;
        int regId, i;
        HtmlTableCell cell;
        HtmlTableHeader header;
        HtmlTableRow row;
        HtmlTable table;
        String prop;
        // Property indexes of the action prop display, used for both the header links and the cell
        // values. sortByCol sends the same index back, so it can be compared with sortCol below.
        int[] columns = {14, 15, 26, 20};
        
        // Without this, a null result would throw at actionResults.length; an empty array instead
        // renders only the header row.
        if(actionResults == null) {
            actionResults = new ActionStatus[0];
        }
        table = new HtmlTable();
        cellBuffer = new StringBuffer(256);
        regId = 0;
        table.setId("eventActionTable");
        table.setHasCheckbox(true);
        header = table.getHeader();
        // Add columns to the table's header row
        for(i=0; i<columns.length; i++) {
            header.setCheckboxId("checkboxToggle");
            cellBuffer.append("<a href='Javascript:sortByCol(")
                .append(columns[i]).append(")' class='blackLink'>")
                .append(actionPD.getFullHeader(columns[i])).append("</a>");
            // Only the header whose index equals the current sort column gets the marker. For
            // example, with sortCol 26 the third header is marked and the others are not.
            if(columns[i] == sortCol) {
                cellBuffer.append(HtmlTable.getSortMarker(sortOrder, lang));
            }
            header.addCell(cellBuffer.toString());
            // The buffer is cleared after each header so the next column's link starts empty
            // rather than appending to the previous one.
            cellBuffer.setLength(0);
        }
        
        for(regId=0; regId<actionResults.length; regId++) {
            int style;
            boolean actionAvail;
            
            actionAvail = false;
            // Only rows with an action type are clickable
            if(actionResults[regId].getActionType() != null) {
                actionAvail = true;
            }
            // Get the Propdisplay for this particular action
            actionPD.setDbo(actionResults[regId]);

            // The row style depends on the action status
            style = 3;
            Integer act_status = actionResults[regId].getStatus();
            
            // A null status keeps style 3. Otherwise -1 gives style 4, 0 gives style 3, and any
            // other value, such as 2, gives style 1.
            if (act_status != null)
            {
	            switch (act_status.intValue())
	            {
	        	case -1:
	        	    style = 4;
	        	    break;
	        	case 0:
	        	    style = 3;
	        	    break;
	        	default:
	        	    style = 1;
	        	    break;
	            }
            }
            
            // Get the row ready for use
            row = table.addRow(style);
            // This is the check-box name string
            row.setCheckboxId(new StringBuffer().append("patAction").append(regId).toString());
            // Add each cell to the row
            for(i=0; i<columns.length; i++) {
                prop = null;
                prop = actionPD.getTruncatedProperty(columns[i]);
                if(prop != null) {
                    prop = prop.toString();
                }
                cell = row.addCell(prop);
                // If available, add the onClick property
                if(actionAvail) {
                    // The second argument is the one-based row position: the first row with record
                    // id 57 gets clickNonCheckboxCell(57,1). Rows whose action type is null get no
                    // click handler on any cell.
                    cell.setOnClick(new StringBuffer().append("clickNonCheckboxCell(")
                        .append(actionResults[regId].getId()).append(",")
                        .append(regId + 1).append(")").toString());
                }
            }
        }
        return table.getHtml(lang);
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getTableName()
     */
    protected String getTableName() {
        return "Hosts";
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getIdColumnName()
     */
    protected String getIdColumnName() {
        return "HostId";
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#isDismissed(com.zenrivio.epo.core.db.base.DatabaseObject)
     */
    protected boolean isDismissed(DatabaseObject dbo) {
        // Deleted hosts are reported as dismissed.
        return ((Host)dbo).isDeleted();
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getColumns()
     */
    protected int[] getColumns() {
        // Host prop display indexes for the property table. Index 12 is the one getPropCellMarkup
        // turns into the comment editor, and 29 is also used in doPostTableStuff for
        // machineStatusAndId.
        return new int[] {
            29, 28,
            23, 14,
            7, 13, 
            6, 15, 
            20, 8,
            16, 18,
            4, 22,
            2, 12, 
            19};
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getPropDisplay(com.zenrivio.epo.core.db.EpoUser)
     */
    protected PropDisplayInterface getPropDisplay(EpoUser epoUser) {
        return Server.getPropDisplayFactory()
            .createPropDisplay(Host.class, epoUser);
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getHeaderCellMarkup(int, java.lang.String, com.zenrivio.epo.core.db.base.DatabaseObject, java.lang.String)
     */
    protected String getHeaderCellMarkup(int column, String prop, DatabaseObject dbo, String lang) {
        // Only the default branch exists, so every column's header text is returned unchanged.
        switch(column) {
        default:
            return prop;
        }
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getPropCellMarkup(int, java.lang.String, com.zenrivio.epo.core.db.base.DatabaseObject, java.lang.String)
     */
    protected String getPropCellMarkup(int column, String prop, DatabaseObject dbo, String lang) {
        Host h = (Host)dbo;

        // Turning null into an empty string lets the indexOf check and escapeAttribute, which
        // needs non-null input, run without a null check.
        if (null == prop)
            prop = "";

        StringBuffer buffer = new StringBuffer();

        switch(column)
        {
        // A value containing &nbsp; is cleared so the box starts empty rather than showing the
        // entity text.
        case 12:
            // Comment column: editable text box with a save button
            if (prop.indexOf("&nbsp;") != -1)
                prop = "";

        	// The value sits in a single-quoted attribute, so it goes through escapeAttribute. A
        	// saved comment such as it's becomes it&#39;s and cannot end the attribute early. The
        	// save button passes this host's id to updateMachineComments.
        	buffer
        	    .append("<input type='text' name='machineComment' id='machineComment' onkeypress='validateString(event);' onkeyup='blankInvalidString(event);' value='")
        	    .append(escapeAttribute(prop))
        	    .append("'></input> ")
        	    .append("<img src='images/px_trans.gif' height=1 width=3 border=0> ")
        	    .append("<input type='button' class='clsBtn' ")
        	    .append("value='")
        	    .append(Resource.getString("jsputil_save", lang))
        	    .append("' ")
        	    .append("onclick='updateMachineComments(")
        	    .append(h.getId())
        	    .append(")'></input>");
            
            return buffer.toString();
        // Every other column is returned as given, except that a null value has already become an
        // empty string.
        default:
             break;
        }
        
        return prop;
    }    

    /**
     * Encodes text for use inside a quoted HTML attribute value.
     */
    private static String escapeAttribute(String text) {
        // Encodes both quote kinds, so the result fits single- or double-quoted attributes; "a'b"
        // becomes "a&#39;b". text must not be null.
        StringBuffer out = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
            // Each character is handled once, so an existing entity is encoded again: "&amp;"
            // comes out as "&amp;amp;".
            case '&':
                out.append("&amp;");
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '"':
                out.append("&quot;");
                break;
            case '\'':
                out.append("&#39;");
                break;
            default:
                out.append(ch);
                break;
            }
        }
        return out.toString();
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getPropertyTableName()
     */
    protected String getPropertyTableName() {
        return "machineDetails";
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getPostPropertyTableName()
     */
    protected String getPostPropertyTableName() {
        return "machineDetailsPostProps";
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getNextPage()
     */
    protected String getNextPage() {
        return "machinedetails.jsp";
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getBaseStringKey()
     */
    protected String getBaseStringKey() {
        return "displaymachinedetailsbean";
    }
    
    /* (non-Javadoc)
     * @see com.zenrivio.epo.compliance.ui.SnowcapPropPage#getBeanClass()
     */
    protected Class getBeanClass() {
        // Returns the runtime class, so a subclass reports itself rather than
        // DisplayMachineDetailsBean.
        return this.getClass();
    }
    
    protected Class getDBClass() {
            // Host matches the class passed to the prop display factory in getPropDisplay and the
            // casts in isDismissed, getPropCellMarkup and calculateProperties.
            return Host.class;
    }

	   // Calculate the host's properties for the configured machine window
    private Host calcHostProps(Host h)
    {
	    Configuration config = Server.getConfiguration();
	    // The current time is read on every call, so the derived properties reflect the moment the
	    // page is built, measured against the configured machine window.
	    h.calculateProperties(System.currentTimeMillis(), config.getMachineWindow());
	    return h;
    }


 	/*
		 Calculate the properties of the given host
	 */
    protected void calculateProperties(Connection conn, DatabaseObject dbo) throws Exception {
	    // The connection is not used here. A DatabaseObject that is not a Host fails the cast with
	    // a ClassCastException.
	    calcHostProps((Host) dbo);
    }
}
