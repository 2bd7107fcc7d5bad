/*
 * Copies a search condition from the request into a named PageState kept in the session, then
 * returns to the page that started the search. validate throws when the PageState name or the
 * return action is missing or invalid. When no condition was chosen, it shows an error page that
 * leads back to that action. execute stores the condition string built from the request and resets
 * the site filter, so the listing follows the search alone.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.common.ui.util.PageState;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.notifications.ui.util.ResponseUtil;
import com.zenrivio.epo.notifications.ui.util.SessionState;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * APDL searching action to transfer search condition to a PageState
 */
public class SearchAction extends ActionBeanBase {
   public String validate(HttpServletRequest request) throws Exception {
      String pageStateName = request.getParameter("searchPageStateName");
      if (!SessionUtil.isNonEmptyString(pageStateName)) {
         throw new InvalidParameterException(
            "SearchAction.validate - missing or invalid associated PageState name in request.");
      }

      String actionName = request.getParameter("searchReturnAction");
      if (!SessionState.getTabs(request).isValidAction(actionName)) {
         throw new InvalidParameterException(
            "SearchAction.validate - missing or invalid return action name in request.");
      }

      // A condition counts as present only if some request parameter name begins with
      // "conditionProp:".
      if (!SessionUtil.atLeastOneStartsWith(request, "conditionProp:")) {
         SessionUtil.setActionTakenPageAttr(
            request, 
            Resource.getString("common_missing_input_error", m_lang),
            Resource.getString("search_missing_selection", m_lang),
            actionName);

         return "actiontaken.jsp";         
      }
 
      return null;
   }

   public String execute(HttpServletRequest request, 
                         HttpServletResponse response) throws Exception {

      String pageStateName = request.getParameter("searchPageStateName");

      // Passing false means no new session is created; the session holding the named PageState
      // must already exist.
      HttpSession session = request.getSession(false);
      PageState ps = (PageState) session.getAttribute(pageStateName);
      ps.setSearchSexpStr(ResponseUtil.getConditionStringFromRequest(request));
      
      //This doesn't apply with search, in case multiple sites were selected on the
      //condition propety page.
      ps.setSiteFilter(-2);

      // This is the same return action that validate checked against the session's tabs.
      return request.getParameter("searchReturnAction");
   }
}
