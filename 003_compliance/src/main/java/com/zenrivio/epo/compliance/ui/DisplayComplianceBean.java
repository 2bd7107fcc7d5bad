/*
 * Builds the compliance rules page. execute opens a database connection, loads every
 * ComplianceRules record and sets the pagination manager's list count from how many there are. It
 * then fills a checkbox table with one row per rule, or with a single placeholder row when the
 * load returns null. The connection is closed in a finally block before any request attributes are
 * set, so the later steps use only the table and pagination state already built. The table HTML,
 * the action list, the pagination index, the status flags and the filter text all go to
 * compliance.jsp as request attributes.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tables.HtmlTable;
import com.zenrivio.epo.common.ui.tables.HtmlTableHeader;
import com.zenrivio.epo.common.ui.tables.HtmlTableRow;
import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.ComplianceRules;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DisplayComplianceBean extends ActionBeanBase
{
	private static final Logger m_log = Logger.getLogger(DisplayComplianceBean.class);

	/**
	 * No request parameter is read, so there is nothing to check and null is always returned.
	 */
	public String validate(HttpServletRequest request) throws Exception
	{
		return null;
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		m_log.debug("Executing the display Compliance bean.");
			
		String userLocale = UserUtil.getLanguageForUser(request);
		Connection sqlConn = null;
        HtmlTable complianceTable = null;
        ComplianceRules[] rules;
        PaginationState psState;
		
		try
		{
			sqlConn = Server.getDb().getConnection();
            Configuration config = Server.getConfiguration();
            String[] columns = config.getMachineListCols().split(":");
            
			/* Set up auto-refresh info */
			SessionUtil.setAutoRefreshParams(request, config.getAutoRefreshPeriod(), config.getAutoRefreshActivated());
			
			/* Get the pagination state for the table */
            psState = SessionState.getPaginationState("ComplianceRules", 0, config.getPageCount(), request);
			if (m_log.isDebugEnabled())
			{
				m_log.debug("Retrieving compliance rules.");
			}
						
			/*
			 * Retrieves the compliance rules from the database. Then creates 
			 * a row for each rule. 
			 */
			rules = ComplianceRules.get(sqlConn);
            if (rules == null)
            {
				m_log.debug("Creating rules table -- empty, no rules defined.");

                // The list count is set before createHtmlTable runs, because that method hands
                // this same pagination manager to the table; a null result is counted as zero
                // rules.
                psState.getPagMgr().setListCount(0);
                complianceTable = createHtmlTable(psState, userLocale);
				addEmptyRow(complianceTable);
            }
            else
            {
				if (m_log.isDebugEnabled())
				{
					m_log.debug("Creating rules table with rules.");
				}

                // The count comes straight from the array length, so 25 rules give a list count of
                // 25, and it is in place before the table is built.
                psState.getPagMgr().setListCount(rules.length);
                complianceTable = createHtmlTable(psState, userLocale);
                addRules(complianceTable, columns, rules, sqlConn);
				m_log.debug("Done creating rules table.");
            }
		}
		finally
		{
			DatabaseUtil.close(sqlConn);
		}
		
        // These steps run after the finally block, so if loading the rules fails, none of these
        // attributes are set and the exception leaves execute.
        ActionUtil.buildActions(userLocale);
        request.setAttribute("actionsListAllActions", ActionUtil.getActions());
		request.setAttribute("Host", complianceTable.getHtml(userLocale));
        request.setAttribute("index", Integer.toString(psState.getPagMgr().getIndex()));
        request.setAttribute("statusFlags", Integer.toString(psState.getStatusFlags()));
        
        SessionUtil.setCustomFilterDisplayString(request, psState.getSearchSexpStr(), userLocale);
		
        // Table id 1 is the machine list in DisplayConfigureTableBean, whose column configuration
        // is the one read above.
        request.setAttribute("configureTableId", Integer.toString(1));
        SessionUtil.handleButtonState(request, "selectedMachineListAction");
		
		m_log.debug("Done, forwarding to the JSP.");
		return "compliance.jsp";
	}
	
	/**
	 * Creates the checkbox table with id ruleList, gives it psState's pagination manager and adds
	 * the two fixed header cells Rule Name and Description, in the same order as the cells added
	 * to each row.
	 */
	private HtmlTable createHtmlTable(PaginationState psState, String userLocale)
	{
		HtmlTable complianceTable = new HtmlTable();
		
        complianceTable.setHasCheckbox(true);
		
		complianceTable.setId("ruleList"); 
		complianceTable.setPaginationMgr(psState.getPagMgr());
		
		HtmlTableHeader header = complianceTable.getHeader();
		
		header.setCheckboxId("checkboxToggle");
		
		StringBuffer tempBuf = new StringBuffer();
		
		psState.getSortCol();
		
		tempBuf.append("Rule Name");
        header.addCell(tempBuf.toString());
        tempBuf.delete(0, tempBuf.length());
		
        tempBuf.append("Description");
		header.addCell(tempBuf.toString());
		tempBuf.delete(0, tempBuf.length());
		
		return(complianceTable);
	}
	
	/**
	 * Adds a row for each compliance rule to the HTML table.
	 */
	private void addRules(HtmlTable complianceTable, String[] columns,
                          ComplianceRules[] rules, Connection sqlConn) throws Exception
	{
		HtmlTableRow row = null;
		
		// Each checkbox id is CheckBox_ followed by the rule id, so rule 7 gets CheckBox_7 and a
		// checked box identifies its rule; name and description cells follow in header order.
		for (ComplianceRules rule : rules)
		{
            row = complianceTable.addRow();
            row.setCheckboxId("CheckBox_" + rule.getRuleID());

            row.addCell(rule.getRuleName());
            row.addCell(rule.getRuleDescription());
		}
	}
	
    /**
     * The message cell is paired with an empty second cell so that the placeholder row has one
     * cell for each of the two header columns.
     */
    private void addEmptyRow(HtmlTable table)
	{
		HtmlTableRow row = null;
		
        row = table.addRow();
		
        row.addCell("(No rules defined.)"); 
        row.addCell();
	}
}
