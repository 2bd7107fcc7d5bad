package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.util.PageState;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.notifications.ui.util.ActionUtil;
import com.zenrivio.epo.notifications.ui.util.ResponseUtil;
import com.zenrivio.epo.notifications.ui.util.SessionState;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Prepares the search page for a PageState named in the request and records the action to return
 * to.
 */
public class DisplaySearchAction extends ActionBeanBase
{
    public String validate(HttpServletRequest request) throws Exception
    {

        String sPageStatesName = request.getParameter("searchPageStateName");
        // Both parameters are checked here so that execute can read them without further checks.
        if(!SessionUtil.isNonEmptyString(sPageStatesName))
        {
            throw new InvalidParameterException("DisplaySearchAction.validate - missing PageState name in request.");
        }

        String sRetAction = request.getParameter("searchReturnAction");
        // The return action must be one that the current session's tabs accept.
        if(!SessionState.getTabs(request).isValidAction(sRetAction))
        {
            throw new InvalidParameterException("DisplaySearchAction.validate - missing or invalid return action name in request.");
        }
        return null;
    }

    public String execute(HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        // Get the pagestate name and the return action
        String sPageStatesName = request.getParameter("searchPageStateName");
        String sRetAction = request.getParameter("searchReturnAction");

        // Stash the pagestate name and the return action in the request for
        // the JSP.
        request.setAttribute("searchPageStateName", sPageStatesName);
        request.setAttribute("searchReturnAction", sRetAction);

        // So that small drop down list (without parentheses) that appears in
        // the
        // top part of the page can be produced.  Basically, this is a list where
        // the search parameter can be selected (e.g. Client - Date Scheduled).
        ActionUtil.buildActions(m_user, m_lang);

        // Provide a string version of each of the search parameter definitions
        // to the client.
        request.setAttribute("conditionValuessDef", ActionUtil.getClientConditionParamList());

 
        // Provide a string version of each of the operators to the client.
        request.setAttribute("conditionOperatorsDef", ActionUtil.getClientConditionOperatorList(m_lang));

        // Retrieve the pre-generated HTML.
        String       sTableHtml  =  ActionUtil.getConditionSelectHtml(m_user, sPageStatesName, m_lang);

        request.setAttribute("conditionSelectHTML", sTableHtml);
        // Stash the HTML in the request for the JSP.
      
        // Now see if the pagestate has a defined search string and if so, stash it
        // in the request so the javascript can set things up so the previous
        // search can be rerun by the user.
        HttpSession session = request.getSession(false);  // false means null is returned if no session exists.
        // Precondition: a session exists and holds a PageState under the requested name.
        PageState psCurrent = (PageState) session.getAttribute(sPageStatesName);
        String    sSearchStr = psCurrent.getSearchSexpStr();
        // A previous search is passed on only when present. Otherwise the page starts with no
        // conditions.
        if( sSearchStr != null)
        {
            ResponseUtil.setConditionStringInRequest(sSearchStr, request);
        }

        // And you'd think then we bring up the results JSP and pass in the
        // table definition and the data.  Not quite!  We're bring up another
        // JSP that, Javascript, sends a request back, this time to fill in the
        // data and set up the table.  Got that?
        return "search.jsp";
    }
}
