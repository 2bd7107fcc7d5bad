package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.common.ui.util.UIPropStack;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.NetworkPropDisplay;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.StringUtil;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action bean that builds the paged subnet list.
 */
public class DisplaySubnetsBean extends ActionBeanBase
{
	public static final String ACTION_STRING = "displaysubnets.do";

  /**
   * Checks the optional paging and sorting parameters.
   *
   * @param request servlet request
   * @return always null; invalid input throws
   * @exception Exception
   */
  public String validate(HttpServletRequest request) throws Exception
  {
    String indexStr, sortOrderStr, sortColStr;
    
    // The optional page index must not be negative.
    indexStr = request.getParameter( "index" );

    if (indexStr != null && indexStr.length() > 0)
    {
      // Zero is accepted, so the smallest valid index is 0; only values above -1 pass.
      if (!SessionUtil.isIntegerGT( indexStr, -1 ))
        throw new InvalidParameterException( "Negative value for optional "
            + "index." );
    }

    String statusFlagsStr = request.getParameter( "statusFlags" );
    if( statusFlagsStr != null && statusFlagsStr.length() > 0 ) {
      // The two checks together limit statusFlags to 1 through 4.
      if( !SessionUtil.isIntegerLE(statusFlagsStr,4)
          || !SessionUtil.isIntegerGT(statusFlagsStr,0) )
      {
        throw new InvalidParameterException(
            "Illegal value for optional view status flags." );
      }
    }

    sortOrderStr = request.getParameter( "sortOrder" );
    if( sortOrderStr != null && sortOrderStr.length() > 0 ) {
      // The two checks together limit sortOrder to 1 or 2.
      if( !SessionUtil.isIntegerLE(sortOrderStr,2)
          || !SessionUtil.isIntegerGT(sortOrderStr,0) )
      {
        throw new InvalidParameterException(
            "Illegal value for optional sort order." );
      }
    }

    sortColStr = request.getParameter( "sortColumn" );
    if( sortColStr != null && sortColStr.length() > 0 ) {
      // The two checks together limit sortColumn to 0 through 10.
      if( !SessionUtil.isIntegerLE(sortColStr,10)
          || !SessionUtil.isIntegerGT( sortColStr,-1 ) )
      {
        throw new InvalidParameterException( "Error: DisplaySubnetsBean - "
            + "Illegal value for SessionUtil.PARAM_SORT_COLUMN found." );
      }
    }      
    
    // Returning null means the input passed; every failure is reported by throwing
    // InvalidParameterException.
    return null;
  }

  /**
   * Builds the subnet list page.
   *
   * @param request servlet request
   * @param response servlet response
   * @return next step
   * @exception Exception
   */
  public String execute(HttpServletRequest request,
      HttpServletResponse response)
      throws Exception
  {
    HtmlTable subnetTable;
    HtmlTableHeader subnetTableHeader;
    Network[] subnets;
    String[] subnetCols;
    NetworkPropDisplay networkPropDisplay;
    String fromClause;
    String whereClause;
    PaginationState paginationState;

    // Grab the user's Global lang preference.
    String g_lang = UserUtil.getLanguageForUser(request);    

    Connection conn     = null;
    String lastEpoImport = "";
    String query    = "";
   
    Configuration config = null; 

    // Retrieve configuration
    config = Server.getConfiguration();    
    // The column list is stored as colon-separated column numbers, for example "1:3:4". Each entry
    // is parsed again for the headers and the cells, so a non-numeric entry has to be caught
    // before the table is built.
    subnetCols = config.getSubnetListCols().split(":");
    networkPropDisplay = 
      (NetworkPropDisplay) Server.getPropDisplayFactory().createPropDisplay(
        Network.class,UserUtil.getEpoUser(request) );
    try
    {
      conn = Server.getDb().getConnection();
      
      //set auto-refresh period      
      SessionUtil.setAutoRefreshParams( request, 
                                        config.getAutoRefreshPeriod(),
                                        config.getAutoRefreshActivated() );
      
      try
      {
        // The parsed values are discarded; this loop only checks the entries. One bad entry resets
        // the whole list.
        for (int i = 0; i < subnetCols.length; i++)
          Integer.parseInt(subnetCols[i]);
      }
      catch (NumberFormatException nfe)
      {
        // The default list is saved, committed and reloaded so the next request reads valid
        // columns. The user then gets a notice that links back to this action. The finally block
        // still closes the connection on this early return.
        config.setSubnetListCols(config.getSLColsDefault());
        config.update(conn);
        conn.commit();
        // the reload borrows a connection of its own: this one goes back first
        DatabaseUtil.close(conn);
        conn = null;
        Server.reloadConfiguration();

        //Build a message to display to user
        String actionTakenMsg = Resource.getString("common_columns_reset", g_lang); 
        String actionRequired = Resource.getString("jsputil_user_input_required", g_lang);
        SessionUtil.setActionTakenPageAttr( request, actionRequired, actionTakenMsg, "displaysubnets.do" );
        return "actiontaken.jsp";
      }

      //format last epo import time and display it.
      long lastRunTime = Server.getEpoSubnetImporter().getLastRunTime();
      // A last run time of 0 means the importer has not run yet, and it is shown as "--".
      if (lastRunTime == 0)
      {
        lastEpoImport = "--";
      }
      else
      {
        Timestamp tempStamp = new Timestamp(lastRunTime);
        lastEpoImport = StringUtil.safeHtml(StringUtil.formatDateTime(tempStamp,
                                           3, 
                                           3, 
                                           m_lang));
      }
      
      //get the pagination state information stored in session
      paginationState = SessionState.getPaginationState("Subnet", networkPropDisplay.getDefaultSortCol(), 
                                                          config.getPageCount (), request );                       

      // Create correct query
      long sensorWindow = config.getSensorWindow();
      query = 
        QueryUtil.makeSubnetQuery( paginationState.getStatusFlags(), 
            paginationState.getSortCol(),  
            paginationState.getSortOrder(), 
            sensorWindow, 
            paginationState.getSearchSexpStr() );

      subnets = Network.getByQuery(conn,
          query, 
          paginationState.getPagMgr().getIndex(),
          paginationState.getPagMgr().getItemsPerPage());
      
      // If the current page has no rows, go back to the first page and query again.
      if ((subnets == null || subnets.length < 1) && paginationState.getPagMgr().getIndex()>1)
      {
        // Pages start at 1. An empty first page is not queried again and gives an empty table.
        paginationState.getPagMgr().setIndex(1);
        subnets = Network.getByQuery(conn, query, paginationState.getPagMgr().getIndex(),
          paginationState.getPagMgr().getItemsPerPage());
      }

      // calculate the total number of rows (used for the pagination code)
      fromClause = "Networks as N";
      // The count uses the same status flags, sensor window and search as the list query, so the
      // pager total follows the same filter.
      whereClause = QueryUtil.makeSubnetWhereClause(paginationState
          .getStatusFlags(), sensorWindow, paginationState.getSearchSexpStr());
      paginationState.getPagMgr().setListCount(
                      DatabaseUtil.countRows(conn, fromClause, whereClause));

      subnetTable = new HtmlTable();
      subnetTable.setHasCheckbox(true);
      subnetTable.setPaginationMgr(paginationState.getPagMgr());

      subnetTableHeader = subnetTable.getHeader();
      subnetTableHeader.setCheckboxId("checkboxToggle");

      // One buffer is reused for every header cell and is cleared after each cell is added.
      StringBuffer headerBuffer = new StringBuffer ();
      int curSortCol = paginationState.getSortCol();
      for (int i = 0; i < subnetCols.length; i++)
      {
        headerBuffer.append("<a href='JavaScript:sortByCol(").append(
            Integer.parseInt(subnetCols[i])).append(")' class='blackLink'>")
			.append(networkPropDisplay.getTruncatedHeader(Integer.parseInt(subnetCols[i])));
        // Only the column that matches the current sort column gets the sort-direction marker.
        if (Integer.parseInt(subnetCols[i]) == curSortCol)
          headerBuffer.append(HtmlTable.getSortMarker(paginationState.getSortOrder(), g_lang));        
        headerBuffer.append("</a>");

        subnetTableHeader.addCell(headerBuffer.toString());
        headerBuffer.delete(0, headerBuffer.length());
      }

      // The page index is passed as the offset. Each row's click argument is this index plus the
      // row's position on the page.
      addSubnets(subnetTable, 
                 subnetCols,
                 networkPropDisplay, 
                 subnets, 
                 paginationState.getPagMgr().getIndex(), 
                 config.getSensorWindow());

    }
    finally
    {
      DatabaseUtil.close(conn);    
    }
    
    // subnetTable and paginationState are only assigned inside the try block; execution reaches
    // this point only when that block ran without returning early.
    request.setAttribute("Subnet", subnetTable.getHtml(g_lang));
    request.setAttribute("index", Integer.toString(paginationState.getPagMgr().getIndex()));
    request.setAttribute("statusFlags",
                         Integer.toString(paginationState.getStatusFlags()));
    request.setAttribute("lastEpoImport", lastEpoImport);
    request.setAttribute("configureTableId", Integer.toString(2));

    
    SessionUtil.setCustomFilterDisplayString(request, paginationState.getSearchSexpStr(), 
                                                g_lang );
    UIPropStack.initPropStack( ACTION_STRING, request, this.getClass(),                               
                               query, 
                               paginationState.getPagMgr(), 
                               Network.class, 
                               fromClause, 
                               whereClause );    
 
    return "subnetlist.jsp";
  }

  /**
   * Adds subnets to HtmlTable according to subnetCols list
   * using networkPropDisplay
   * 
   * @param subnetTable Subnet table
   * @param subnetCols List of props to display
   * @param networkPropDisplay Interpreter for subnetCols
   * @param subnets List of subnets
   * @param offset List offset beyond original query (used for pagination)
   * @param sensorWindow Window to consider Sensor an active Sensor
   * @throws Exception
   */
  private void addSubnets(
    HtmlTable subnetTable,
    String[] subnetCols,
    NetworkPropDisplay networkPropDisplay,
    Network[] subnets,
    int offset,
    long sensorWindow)
    throws Exception
  {    
    HtmlTableRow subnetRow;
    Network subnet;
    int i;
    int j;
    int numSubnets;
    long windowStart;
    StringBuffer onClickVal = null;    
    int sbOffsetIndex = 0;    
    
    // Every row is calculated against one timestamp, so all subnets on the page share the same
    // sensor window start.
    windowStart = System.currentTimeMillis();
    numSubnets = subnets.length;
    
    onClickVal = new StringBuffer(100);
    onClickVal.append("clickNonCheckboxCell(");
    // sbOffsetIndex marks the position just after "(". Each cell replaces everything from there to
    // the end. For example, id 42 at offset 3, row 0 gives clickNonCheckboxCell(42,3).
    sbOffsetIndex = onClickVal.length();
    onClickVal.append(")");
    
    for (i = 0; i < numSubnets; i++)
    {
      subnet = subnets[i];
      // The display object reads from whichever subnet was set last. setDbo and
      // calculateProperties must run before getStyle and getFullProperty.
      networkPropDisplay.setDbo(subnet);

      subnet.calculateProperties(windowStart,sensorWindow,false);

      subnetRow = subnetTable.addRow(networkPropDisplay.getStyle());

      // create a checkbox for the row
      subnetRow.setCheckboxId(new StringBuffer ().append("patternSub").append(
                      networkPropDisplay.getFullProperty(4))
                      .toString());

      subnetRow.setCheckboxValue(networkPropDisplay
                      .getFullProperty(3));                
      
      // disable checkbox on global row
      if ( subnet.getNetworkAddress().equals( "255.255.255.255" ) )
        subnetRow.setCheckboxDisabled( true );
      
      for (j = 0; j < subnetCols.length; j++)
      {
        // add order to arguments in onclick (to show details for particular subnet)
        onClickVal.replace(sbOffsetIndex, onClickVal.length(), 
                            new StringBuffer().append(subnet.getId())
                                              .append(",")
                                              .append(offset+i)
                                              .append(")")
                                              .toString());
        
        subnetRow.addCell(
          networkPropDisplay.getFullProperty(Integer.parseInt(subnetCols[j]))).setOnClick(onClickVal.toString());
      }
    }
  }
}
