/*
 * Produces the paged list of active action status records. execute picks a filter type from the
 * request, then the session, then the default of 1. It sets up the session pagination state, runs
 * one query for the current page and a count query with the same filter, and fetches again if the
 * page turns out to be past the end. The connection is closed before rendering, so
 * buildSummaryInfo and the static buildActionStatusTable work only on the fetched array. Their
 * HTML, the page results, the filter and the prop stack are then stored in the request and session
 * for actionlist.jsp.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.common.ui.util.UIPropStack;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.QueryUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionStatusPropDisplay;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DisplayActionStatusBean  extends ActionBeanBase {
    private static final Logger m_log = Logger.getLogger(DisplayActionStatusBean.class);
     public static final String ACTION_STRING = "displayactionlist.do";

    /* (non-Javadoc)
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#validate(javax.servlet.http.HttpServletRequest)
     */
    public String validate(HttpServletRequest request) throws Exception {
        // Accepts every request. The other beans here return null when validation passes and
        // return a page name when it fails.
        return null;
    }

    /* (non-Javadoc)
     * @see com.zenrivio.epo.core.ui.ActionBeanBase#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String langunge = UserUtil.getLanguageForUser(request);
        // Default filter type, used unless the request or session supplies an integer greater than
        // 0.
        int eventFilterType = 1;
        ActionStatusPropDisplay propDisp = (ActionStatusPropDisplay) Server.getPropDisplayFactory().createPropDisplay(ActionStatus.class, UserUtil.getEpoUser(request));

        /*
         * The filter comes from the request, falling back to the one kept
         * in the session
         */
        String filter=request.getParameter("actionsFilter");
        // The session value is used only when the parameter is absent. An empty parameter does not
        // fall back to the session; it fails the length check below and leaves the default of 1.
        if (filter==null){
            filter = (String)request.getSession().getAttribute("actionsFilter");
        }
        // For example "0", "-3" or "abc" leaves the filter at 1, while "9" sets it to 9.
        if (filter!=null && filter.length()>0 && SessionUtil.isIntegerGT(filter, 0)){            
            eventFilterType = Integer.parseInt(filter);
        }

        String pageNumString = request.getParameter("actionIndex");
        Configuration config = Server.getConfiguration();
        // Pagination state is kept under the key "actionInfo". It starts with the display's
        // default sort column and order and the configured page size.
        PaginationState actionInfo = SessionState.getPaginationState("actionInfo",
                propDisp.getDefaultSortCol(), propDisp.getDefaultSortOrder(), config.getPageCount(), request);
        // The page index changes only when the parameter is an integer string. Otherwise the
        // stored index is kept.
        if (pageNumString != null && pageNumString.length() > 0 && SessionUtil.isInteger(pageNumString) ){
            actionInfo.getPagMgr().updateIndex (Integer.parseInt (pageNumString));
        }

        ActionStatus [] asArray=null;
        Connection db = null;
        int rowCount=0;
        /*
         * Summary of the pending agent push and sensor install actions
         */
        StringBuffer summaryBuffer = new StringBuffer(128);
        // Get the records to display
        String query = new StringBuffer().append(QueryUtil.getActiveASListSQL(eventFilterType)).append(propDisp.getOrderByClause(actionInfo.getSortCol(),actionInfo.getSortOrder())).toString();
        try
        {
            db = Server.getDb().getConnection();
    
            // Fetches one page only, starting at the current index and limited to the items per
            // page.
            asArray = ActionStatus.getByQuery(db, query, actionInfo.getPagMgr().getIndex(), actionInfo.getPagMgr().getItemsPerPage());
            // The count uses the same filter's WHERE clause, so the total matches the rows the
            // query can return.
            rowCount = DatabaseUtil.countRows(db, "ActionStatus as A", QueryUtil.getActiveASWhereClause(eventFilterType));
            // Handle requests past the end of the list
            actionInfo.getPagMgr().setListCount(rowCount);
            // If the page comes back empty while the index is beyond the first, the pagination is
            // recomputed against the fresh count and the page is fetched again. For example, an
            // index of 41 over a list that has shrunk to 40 rows moves back to a page that exists.
            if ((asArray == null || asArray.length<1) && actionInfo.getPagMgr().getIndex()>1){
                m_log.debug("No action status results returned from db, past end of list.");
                actionInfo.getPagMgr().computePagination();
                asArray = ActionStatus.getByQuery(db, query, actionInfo.getPagMgr().getIndex(), actionInfo.getPagMgr().getItemsPerPage());
            }
            // Purge is enabled only for filter type 9 with at least one matching record. Every
            // other case disables it.
            if(eventFilterType == 9 && actionInfo.getPagMgr().getListCount()>0){
             request.setAttribute("purgeDisabled", new Boolean (false));
            }
            else
              request.setAttribute("purgeDisabled", new Boolean (true));
        }
        finally
        {
            // Runs even when a query throws, so the connection is always released.
            DatabaseUtil.close(db);
        }

        // Both counters start at 0, so the summary reflects only the rows on the current page.
        buildSummaryInfo(summaryBuffer, asArray, 0, 0, langunge);

        // Render the table
        request.setAttribute("actionInfo", buildActionStatusTable(asArray, actionInfo, actionInfo.getPagMgr().getListCount(), config, propDisp, langunge));
        request.setAttribute("actionListSummary", summaryBuffer.toString());
        request.setAttribute("actionIndex", Integer.toString(actionInfo.getPagMgr().getIndex()));
        request.setAttribute("configureTableId", Integer
                .toString(4));
        // The page's records are kept in the session under "actionStatusQueryResults".
        request.getSession().setAttribute("actionStatusQueryResults", asArray);
        request.setAttribute("curEventsFilterSetting", Integer.toString(eventFilterType));
        // Saving the filter in the session lets a later request without the parameter keep the
        // same view.
        request.getSession().setAttribute("actionsFilter", Integer.toString(eventFilterType));
        UIPropStack.initPropStack(ACTION_STRING, request, this.getClass(), query, actionInfo.getPagMgr(), ActionStatus.class, null, null);
        SessionUtil.setAutoRefreshParams(request, config.getAutoRefreshPeriod(), config.getAutoRefreshActivated());
        return "actionlist.jsp";
    }

    /**
     * Counts only entries with status -1 whose action type is one of the two keys. Other rows are
     * skipped. installCount and pushCount are starting values that the loop increments. The
     * message receives push, install and their sum; for example, 2 pushes and 1 install give 2, 1,
     * 3. A null array gives three zeros.
     */
    private void buildSummaryInfo(StringBuffer buff, ActionStatus[] ssArray, int installCount, 
            int pushCount, String language){
        if (ssArray != null){
            for (int i = 0; i < ssArray.length; i++)
            {
                String actionType;
                if(ssArray[i].getStatus().intValue() == -1)
                {
                    actionType = ssArray[i].getActionType();
                    if(actionType.equals("actionstatus_sensor_install"))
                    {
                        installCount++;
                        continue;
                    }
                    if(actionType.equals("actionstatus_agent_push"))
                    {
                        pushCount++;
                        continue;
                    }
                }
            }
         }
         buff.append(Resource.formatString("actionlist_summary", 
                new Object[] { new Integer (pushCount), 
                               new Integer (installCount),
                               new Integer (pushCount + installCount)}, language));
    }

    /**
     * Builds the action list as an HTML table with checkboxes. The columns come from the
     * colon-separated id list in the configuration; for example, "14:23:16" gives three columns.
     * Each header links to sortByCol with its id, and the current sort column also gets a sort
     * marker.
     */
    public static String buildActionStatusTable(ActionStatus[] actionInfo, PaginationState actionInfoPS, 
            int listCount, Configuration config, ActionStatusPropDisplay propDisp, String language) 
            throws Exception{
         HtmlTableHeader tableH;
         String propValue;
         
         StringBuffer tempBuf;
         String[] cols;
         int propId;
         int sortOrder;
         HtmlTable table;
         
         cols = config.getActionStatusListCols().split (":");
         table = new HtmlTable ();
         table.setId ("actionList");
         table.setHasCheckbox(true);
         if (actionInfoPS != null)
         {
             table.setPaginationMgr (actionInfoPS.getPagMgr());
         }
         tempBuf = new StringBuffer(256);         
         tableH = table.getHeader();
         for (int i = 0; i < cols.length; i++)
         {
          // An entry that is not an integer throws NumberFormatException and aborts the render.
          propId =  Integer.parseInt(cols[i]);
          tableH.setCheckboxId("checkboxToggle");
             tempBuf.append("<a href='Javascript:sortByCol(");
             tempBuf.append (cols[i]);
             tempBuf.append (")' class='blackLink'>");
             
             tempBuf.append(propDisp.getTruncatedHeader(propId));
             tempBuf.append("</a>");
             if (propId == actionInfoPS.getSortCol()){
              sortOrder = actionInfoPS.getSortOrder();
                 tempBuf.append(HtmlTable.getSortMarker(sortOrder, language));
             }
             tableH.addCell (tempBuf.toString());
             // Clears the buffer so the next header starts empty.
             tempBuf.setLength (0);
         }
     
         // Render out the data rows in the table
         
         HtmlTableRow row;
         int batchCount;
         String actionLoc = null;
         int startIndex = 0;
         // A value of -1 means there is no pagination state; in that case every row of the array
         // is rendered.
         batchCount= -1;
          
         if (actionInfoPS != null){
          // Keep the current index within the list
          if (actionInfoPS.getPagMgr().getIndex() > listCount){
              actionInfoPS.getPagMgr().setIndex(listCount);
          }
          actionInfoPS.getPagMgr().setListCount(listCount);
          actionInfoPS.getPagMgr().computePagination();
          startIndex = actionInfoPS.getPagMgr().getIndex();
          // For example, an index of 21 with a page size of 20 gives 40. The check below then caps
          // it at the array length, so a 20-row array renders 20 rows.
          batchCount = startIndex + config.getPageCount() - 1;
         }
     
         if (actionInfo != null){
          if (batchCount == -1){
              batchCount=actionInfo.length;
          }
          else if (batchCount>actionInfo.length) {
              batchCount=actionInfo.length;
          }
          for (int rNum = 0; rNum < batchCount; rNum++)
          {
           propDisp.setDbo (actionInfo [rNum]);
           // The row style depends on status: -1 uses style 4, 0 uses style 3, and any other value
           // uses style 1.
           if(actionInfo[rNum].getStatus().intValue() == -1){
            row = table.addRow(4);
           }
           else if(actionInfo[rNum].getStatus().intValue() == 0){
            row = table.addRow(3);        
           }
           else {
              row = table.addRow(1);
           }
           // Checkbox ids have the form "patAction" followed by the record id.
           row.setCheckboxId("patAction" + actionInfo[rNum].getId());
           
           for (int cNum = 0; cNum < cols.length; cNum++)
           {
            propValue = null;
            propId = Integer.parseInt (cols [cNum]);
            m_log.debug (rNum + ": Getting property for column: " + propId);
            Object propvalueObject = propDisp.getFullProperty (propId);
            if (propvalueObject != null){
                // Byte values are decoded with the platform default charset by the String(byte[])
                // constructor. Other values use toString, and a null value becomes a null cell.
                if (propvalueObject instanceof byte[]) {
                    propValue = new String((byte[])propvalueObject);
                } else {
                    propValue = propvalueObject.toString();
                }
            }
            // The click handler receives the record id and the row's position in the whole list,
            // startIndex plus the row number.
            actionLoc = new StringBuffer().append("clickNonCheckboxCell(").append(actionInfo [rNum].getId()).append(",").append(startIndex+rNum).append(")").toString();
            row.addCell (propValue).setOnClick (actionLoc);
           }
          }
         }
         
         // We should be good, render the page
         return table.getHtml (language);
        }
}
