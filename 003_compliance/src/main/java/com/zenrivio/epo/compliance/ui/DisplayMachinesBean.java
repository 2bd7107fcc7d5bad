package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableCell;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.common.ui.util.UIPropStack;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.db.action.ActionFactoryException;
import com.zenrivio.epo.compliance.db.action.ActionPropertyException;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.compliance.ui.util.HostPropDisplay;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.condition.SerializationException;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Rendering bean that should be called when the action {@link DisplayMachinesBean#ACTION_STRING} 
 * is called.
 */
public class DisplayMachinesBean extends ActionBeanBase {
    private static final Logger m_log = Logger.getLogger(DisplayMachinesBean.class);
    /** 
     * The name of this action as it should appear in the URL.
     */
    public static final String ACTION_STRING = "displaymachines.do";

    /* (non-Javadoc)
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#validate(javax.servlet.http.HttpServletRequest)
     */
    public String validate(HttpServletRequest request) throws Exception {
        // Check args
        String paramString = request.getParameter("index");
        // index may be absent or empty; otherwise it must be an integer of 0 or more.
        if(paramString != null && paramString.length() > 0 && !SessionUtil.isIntegerGT(paramString, -1)) {
            // Not a valid index
            throw new InvalidParameterException("Error: DisplayMachinesBean - Negative machine " +
                "index requested.");
        }
        paramString = request.getParameter("statusFlags");
        // statusFlags, when given, must be from 1 to 6.
        if(paramString != null && paramString.length() > 0 && (!SessionUtil.isIntegerLE(
                paramString, 6) || !SessionUtil.isIntegerGT(
                paramString, 0))) {
            throw new InvalidParameterException("Error: DisplayMachinesBean - Illegal value " + 
                "for SessionUtil.PARAM_STATUS_FLAGS found.");
        }
        paramString = request.getParameter("sortOrder");
        // sortOrder, when given, must be 1 or 2.
        if(paramString != null && paramString.length() > 0 && (!SessionUtil.isIntegerLE(paramString, 
                2) || !SessionUtil.isIntegerGT(paramString, 0))) {
            throw new InvalidParameterException("Error: DisplayMachinesBean - Illegal value " + 
                "for SessionUtil.PARAM_SORT_ORDER found.");
        }
        paramString = request.getParameter("sortColumn");
        // sortColumn, when given, must be from 0 to 29.
        if(paramString != null && paramString.length() > 0 && (!SessionUtil.isIntegerGT(paramString, 
                -1) || !SessionUtil.isIntegerLE(
                paramString, 29)) ) {
            throw new InvalidParameterException("Error: DisplayMachinesBean - Illegal value " + 
                "for SessionUtil.PARAM_SORT_COLUMN found.");
        }
        paramString = request.getParameter("subnetId");
        // subnetId, when given, must be 0 or more.
        if(paramString != null && paramString.length() > 0 && !SessionUtil.isIntegerGT(paramString, -1)) {
            throw new InvalidParameterException("Error: DisplayMachinesBean - Illegal value " + 
                "for SessionUtil.PARAM_SUBNET_ID found.");
        }
        paramString  = request.getParameter("NetworkAddress");
        if(paramString != null && paramString.length() > 0 && !SessionUtil.isNonEmptyString(paramString)) {
            throw new InvalidParameterException("Error: DisplayMachinesBean - Illegal value " + 
                "for SessionUtil.ATTR_NETWORK_ADDRESS found.");
        }
        
        // Reached only when every supplied parameter passed its check.
        return null;
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
        StringBuffer query, joinClause, whereClause;
        String lang;
        EpoUser user;
        Connection conn;
        HostPropDisplay hostPD;
        PaginationState pagState;
        HtmlTable table;
        Configuration config;
        Host[] hosts;


        lang = UserUtil.getLanguageForUser(request);
        conn = null;
        query = null;
        joinClause = null;
        whereClause = null;
        table = null;
        hosts = null;

        /* Get the user object for this session so we can set the user's locale on our new object */
        user = UserUtil.getEpoUser(request);
        // Created before the try, so the prop display exists even when the connection fails.
        hostPD =
            (HostPropDisplay)Server.getPropDisplayFactory().createPropDisplay(Host.class, user);

        try {
            conn = Server.getDb().getConnection();
            
            config = Server.getConfiguration();
            
            // First do a sanity check on the machine list columns we pulled out of the 
            // config bean.
            String[] cols = config.getMachineListCols().split(":");
            // The column list is colon-separated, e.g. "29:28:14" gives three entries. If any
            // entry is not an integer, validateColumns stores the default list and the user is
            // sent to a page linking back here, so the next request uses the defaults.
            if (!validateColumns(cols, config, conn))
            {
                // the reload borrows a connection of its own: this one goes back first
                DatabaseUtil.close(conn);
                conn = null;
                Server.reloadConfiguration();

	            // The button links back to the machine list
	            String col_reset = Resource.getString("common_columns_reset", lang);

	            String message = Resource.getString("jsputil_user_input_required", lang);
	            
	            SessionUtil.setActionTakenPageAttr(request, message, col_reset, "displaymachines.do");
	            
	            return "actiontaken.jsp";
            }
            
            SessionUtil.setAutoRefreshParams(request, config.getAutoRefreshPeriod(),
                    config.getAutoRefreshActivated());
            
            // sortColumn1 shapes the query; a value of 9 also turns on the subnet header rows in
            // addMachines.
            int sortColumn1 = config.getSortColumn1();
            
            // Get the pagination state for this table, used by getByQuery to only query 
            // certain rows
            pagState = SessionState.getPaginationState("Host", hostPD.getDefaultSortCol(), 
                    config.getPageCount(), request);
            
            query = new StringBuffer(QueryUtil.makeHostQuery(pagState.getNetworkId(), pagState.getStatusFlags(), sortColumn1,
                    pagState.getSortCol(), pagState.getSortOrder(), config.getMachineWindow(), pagState.getSearchSexpStr()));            
            
            // Get the count before modifying it for a particular page
            joinClause = new StringBuffer("Hosts").append(
            		" left join OUIs on Hosts.OUI = OUIs.OUI");
            // The count uses the same network, status, window and search arguments as the query,
            // so the row total matches what paging steps through.
            whereClause = new StringBuffer(QueryUtil.makeHostWhereClause(pagState.getNetworkId(), 
                pagState.getStatusFlags(), config.getMachineWindow(), pagState.getSearchSexpStr()));
            // The count must be set before the page query so the index and page size reflect the
            // current total.
            pagState.getPagMgr().setListCount(DatabaseUtil.countRows(conn, joinClause.toString(), 
                whereClause.toString()));
            
            m_log.debug(new StringBuffer().append("Performing query: ").append(query).toString());
            
            hosts = Host.getByQuery(conn, query.toString(), pagState.getPagMgr().getIndex(),
                    pagState.getPagMgr().getItemsPerPage());
            // Only when a page past index 1 comes back empty is pagination recomputed and the
            // query run once more; a second empty result renders an empty table.
            if((hosts == null || hosts.length < 1)
                && pagState.getPagMgr().getIndex() > 1) {
                // Uh-oh the index is no longer valid for the hosts list (may occur if a number of
                // machines have been deleted from last time the index was computed until now).
                // Let's compute a new index and then re-run the query and generate our table.
                pagState.getPagMgr().computePagination();
                hosts = Host.getByQuery(conn, query.toString(), pagState.getPagMgr().getIndex(),
                        pagState.getPagMgr().getItemsPerPage());
            }
            
            // Built before the rows are added, so the header and pagination manager are in place
            // first.
            table = createHtmlTable(pagState, cols, hostPD, lang);
            
            /* We have populated the Host[] here we will call to generate the HTML table */
            addMachines(table, cols, hostPD, hosts, config.getSortColumn1() == 9, conn, 
                config.getMachineWindow(), pagState.getPagMgr().getIndex());
        } finally {
            DatabaseUtil.close(conn);
        }

        /* Populate the actions so that they are hanging out in the request when we call execute. */
        ActionUtil.buildActions(lang);
        request.setAttribute("actionsListAllActions", ActionUtil.getActions());
        // The HTML is produced after the connection is closed; only the rows needed the database.
        request.setAttribute("Host", table.getHtml(lang));
        request.setAttribute("index", Integer.toString(pagState.getPagMgr().getIndex()));
        request.setAttribute("statusFlags", Integer.toString(pagState.getStatusFlags()));
        // Show the active custom filter
        SessionUtil.setCustomFilterDisplayString(request, pagState.getSearchSexpStr(), lang);
        // Set up the property stack for this list
        UIPropStack.initPropStack("displaymachines.do", request, this.getClass(), query.toString(), 
            pagState.getPagMgr(), Host.class, joinClause.toString(), 
            whereClause.toString());

        // Pass the network flags and address on when the network flags are 2
        if(pagState.getNetworkFlags() == 2) {
            // Network flags and address are passed on only when the flags equal 2.
            request.setAttribute("networkFlags", Integer.toString(pagState.getNetworkFlags()));
            request.setAttribute("NetworkAddress", pagState.getNetworkAddress());
        }

        request.setAttribute("configureTableId", 
            Integer.toString(1));
        SessionUtil.handleButtonState(request, "selectedMachineListAction");

        return "machinelist.jsp";
    }

    /**
     * Returns true only if every entry parses as an integer. An empty list or "29::14" has an
     * empty entry and fails, as does " 29". On failure the default list is written and committed;
     * the caller reloads the configuration.
     */
    private boolean validateColumns(String[] cols, Configuration config, Connection conn) throws SQLException, ActionFactoryException, ActionPropertyException, SerializationException, IllegalAccessException, InvocationTargetException
    {
    	// try to assign to integers
    	try
    	{
    		for (int i = 0; i < cols.length; ++i)
    			Integer.parseInt(cols[i]);

    		return true;
    	}
    	catch (NumberFormatException nfe)
    	{
	    	// reset the column list to default and write to db
	    	config.setMachineListCols(config.getMLColsDefault());
            config.update(conn);
            conn.commit();
	    	
	    	return false;
    	}
    }

    
    /**
     * Returns the HtmlTable for use with machine and subnet lists.
     * 
     * @param pagState The pagination state for javascript viewport functionality.
     * @param cols The columns to display.
     * @param hostPD The propdisplayed object.
     * @param lang The language for display.
     *      
     * @return the table built.
     */
    private HtmlTable createHtmlTable(PaginationState pagState, String[] cols, 
            HostPropDisplay hostPD, String lang) {
        HtmlTable table;
        HtmlTableHeader th;
        StringBuffer sb;
        int prop;
        
        
        sb = new StringBuffer();
        table = new HtmlTable();

        table.setHasCheckbox(true);
        table.setId("machineList");
        table.setPaginationMgr(pagState.getPagMgr());
            
        // Columns headers
        th = table.getHeader();
        th.setCheckboxId("checkboxToggle");
        sb.delete(0, sb.length());
        prop = pagState.getSortCol();
        // Each entry is parsed again here; validateColumns has already confirmed they all parse.
        for(int i = 0; i < cols.length; i++) {
        	// Column 27 is shown as an "action required" icon
        	if (Integer.parseInt(cols[i]) == 27) {
                sb.append("<a href='JavaScript:sortByCol(").append(
                    Integer.parseInt(cols[i])).append(")' class='blackLink'>");
                // alt and title carry the same localized text.
                sb.append("<img src='images/MarkedForAction.gif' align=absMiddle border=0 ")
                  .append("alt='").append(Resource.getString("displaymachinesbean_action_required", lang))
                  .append("' title='").append(Resource.getString("displaymachinesbean_action_required", lang))
                  .append("'").append("/>");        		
        	}
        	else {
	            sb.append("<a href='JavaScript:sortByCol(").append(
	                    Integer.parseInt(cols[i])).append(")' class='blackLink'>" 
	                    ).append( hostPD.getTruncatedHeader(Integer.parseInt(cols[i])) 
	                    );
        	}
            // The marker is added before the closing tag, so it sits inside the sort link.
            if(Integer.parseInt(cols[i]) == prop) {
                sb.append(HtmlTable.getSortMarker(pagState.getSortOrder(), lang));
            }
            // Closes the anchor opened in either branch above.
            sb.append("</a>");
            th.addCell(sb.toString());
            sb.delete(0, sb.length());
        }

        return table;
    }
    
    /**
     * This function adds each machine row to the table.
     * 
     * @param table The table.
     * @param hostPD The prop display corresponding to the machine object class.
     * @param hosts The hosts corresponding to the list of machines returned from the query.
     */
    private void addMachines(HtmlTable table, String[] cols, HostPropDisplay hostPD, Host hosts[], 
            boolean multipleSubnets, Connection conn, long machineWindow, int index) 
        throws Exception {
        HtmlTableRow row;
        Host h;
        HtmlTableCell cell;
        int r;
        String value;
        // Starting at 0 puts a network header before the first row, unless that host's network id
        // is 0. A header is added at each change of network id between consecutive rows, so
        // grouped rows give one header per network.
        int lastNwID = 0; 
        // Current time used to calculate the machine properties
        long currentTime = System.currentTimeMillis();
        int ix = 0;

        // Add each row:((each column)+1)
        for(r = ix; r < hosts.length; r++) {
            // A machine without a subnet (its subnet removed, or imported as an exception) gets no
            // subnet header and counts as subnet 0.
            if(multipleSubnets && hosts[r].getNetworkID() != null
               && lastNwID != hosts[r].getNetworkID().intValue()) {
                addNetworkHeader(table, conn, hosts[r].getNetworkID());
            }

            // Every host on the page is computed against the one currentTime taken above.
            h = hosts[r];
            
            // Add the calculated machine properties
            h.calculateProperties(currentTime, machineWindow);

            // Get the Propdisplay for this particular machine
            hostPD.setDbo(h);
            
            // Get the row ready for use
            row = table.addRow(hostPD.getStyle());
            // This is the check-box name string
            row.setCheckboxId(new StringBuffer().append(hostPD.getFullProperty(
                    29)).append(hostPD.getFullProperty(
                    1)).toString());
            // Add each cell to the row; index + r is the row's position in the whole list
            for (int c = 0; c < cols.length; ++c)
            {
                value = hostPD.getFullProperty(Integer.parseInt(cols[c]));
                cell = row.addCell(value);
                // index + r places the row within the whole list, not just this page.
                cell.setOnClick(new StringBuffer().append("clickNonCheckboxCell(")
                    .append(h.getId()).append(",").append(index + r).append(")")
                    .toString());	    
            }
            lastNwID = (h.getNetworkID() == null) ? 0 : h.getNetworkID().intValue();
        }
    }
    
    /**
     * Function used by addMachines to put subnet mask rows in the table.
     * 
     * @param table The table.
     * @param nwId The nw id.
     */
    private void addNetworkHeader(HtmlTable table, Connection conn, int nwId) throws Exception {
        Network[] nw;
        HtmlTableRow row;
        
        // nwId is an int, so only digits reach the SQL text.
        nw = Network.getByQuery(conn, new StringBuffer("select * from ").append(
                "Networks").append(" where ").append("NetworkID").append(
                " = ").append(nwId).toString());
        // Exactly one network must match; zero or several stop rendering with an exception.
        if(nw.length < 1) {
            throw new Exception(new StringBuffer("No network associated with ") 
                .append("NetworkID").append(" of ").append(nwId).append(".").toString());
        } else if(nw.length > 1) {
            throw new Exception(new StringBuffer("More than one network associated with ") 
                .append("NetworkID").append(" of ").append(nwId).append(".").toString());
        }
        // Add the subnet info to the table as the header
        row = table.addRow(6);
        // Name, a spacer image, then address and short netmask; clicking passes the network id and
        // address to displaySubnet.
        row.addCell(new StringBuffer().append(nw[0].getNetworkName()).append(
            "<img src='images/px_trans.gif' height=1 width=6 border=0>").append(
            nw[0].getNetworkAddress()).append(StringUtil.getShortNetmask(nw[0].getSubnetMask())).toString())
            .setOnClick(new StringBuffer().append("displaySubnet( \"")
            .append(nw[0].getId()).append("\", \"").append(nw[0].getNetworkAddress()).append("\" )")
            .toString());
    }
}
