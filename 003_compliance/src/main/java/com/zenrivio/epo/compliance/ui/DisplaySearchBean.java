/*
 * Prepares the search page for one pagination manager. validate throws InvalidParameterException
 * when searchPaginationMgrName is empty or not a valid updater name, or when searchReturnAction is
 * not a valid masthead action. execute reads both parameters again without checking them, so it
 * depends on validate having accepted them. It copies both values into request attributes and adds
 * the condition definitions, the localized operator list and the condition select markup for that
 * manager. If the manager already holds a search expression, execute loads it into the request,
 * then forwards to search.jsp.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tags.tabs.MastheadTag;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.ui.util.ActionUtil;
import com.zenrivio.epo.compliance.ui.util.ResponseUtil;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplaySearchBean extends ActionBeanBase
{
    public String validate(HttpServletRequest request) throws Exception
    {
    	String searchPaginationMgrName = request.getParameter("searchPaginationMgrName");
    	// The emptiness test runs first, so a missing parameter is rejected before the name
    	// lookup.
    	if(!SessionUtil.isNonEmptyString(searchPaginationMgrName) || !SessionState.isValidPagUpdaterName(searchPaginationMgrName))
    	{
    		throw new InvalidParameterException("Error: DisplaySearchBean.validate - missing or invalid associated pagination manager name.");
    	}
    	String searchReturnAction = request.getParameter("searchReturnAction");
    	if(!MastheadTag.isValidAction(searchReturnAction))
    	{
    		throw new InvalidParameterException("Error: DisplaySearchBean.validate - missing or invalid return action name in request.");
    	}
    	
    	return null;
    }
    
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	String searchPaginationMgrName = request.getParameter("searchPaginationMgrName");
    	String searchReturnAction = request.getParameter("searchReturnAction");
    	request.setAttribute("searchPaginationMgrName", searchPaginationMgrName);
    	request.setAttribute("searchReturnAction", searchReturnAction);

    	String lang = UserUtil.getLanguageForUser(request);
    	// The actions are built for this manager and language before the condition lists and the
    	// select markup are read.
    	ActionUtil.buildActions(searchPaginationMgrName, lang);
    	request.setAttribute("conditionValuesDef", ActionUtil.getClientConditionParamList());
    	request.setAttribute("conditionOperatorsDef", ActionUtil.getClientConditionOperatorList(lang));
    	request.setAttribute("conditionSelectHTML", ActionUtil.getConditionSelectHtml(searchPaginationMgrName, lang));
    	
    	// check to see if an existing search condition is associated with the pagination manager
    	String existingSearch = SessionUtil.getOnlyPaginationMgr(searchPaginationMgrName, request).getSearchSexpStr();
    	// A null search string means the manager has no saved search, so the form starts without
    	// conditions.
    	if(existingSearch != null)
    	{
    		ResponseUtil.setConditionStringInRequest(existingSearch, request);
    	}
    	
    	return "search.jsp";
    }
}
