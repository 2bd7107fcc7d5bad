/*
 * Stores a search condition built from the form on an existing pagination manager. validate
 * requires a manager name that SessionState accepts and a return action the masthead accepts. When
 * no "conditionProp:" parameter is present, validate sends the user to the action-taken page
 * linked back to that return action. execute turns the request's condition fields into a string,
 * saves it on the named manager, and forwards to the return action.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.tags.tabs.MastheadTag;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.ui.util.ResponseUtil;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchBean extends ActionBeanBase {
	public String validate(
		HttpServletRequest request
	) throws Exception {

		String cid =
			UserUtil.getLanguageForUser(request);


		String associated_mgr =
			request.getParameter("searchPaginationMgrName");

		// The name must be non-empty and accepted by SessionState, because execute looks up an
		// existing manager by this name.
		if (!SessionUtil.isNonEmptyString(associated_mgr) ||
			!SessionState.isValidPagUpdaterName(associated_mgr)) {

			throw 
				new InvalidParameterException(
					"Error: SearchBean.validate - missing or invalid associated " +
					"pagination manager name."
					);
		}


		// RETURN ACTION
		String retAction = 
			request.getParameter("searchReturnAction");
		// Checked before the condition test because retAction is also the link target on the
		// action-taken page.
		if (! MastheadTag.isValidAction(retAction)) {
			throw 
				new InvalidParameterException(
					"Error: DisplaySearchBean.validate - missing or " +
					"invalid return action name in request."
					);
		}

		// No condition properties given: inform the user
		if (!SessionUtil.atLeastOneStartsWith(request, "conditionProp:")) {
			String msg = Resource.getString("search_missing_selection", cid);

			SessionUtil.setActionTakenPageAttr(request, 
				Resource.getString("jsputil_user_input_required", cid), 
				msg, 
				retAction
				);

			return "actiontaken.jsp";
		}

		return null;
	}


	public String execute(
		HttpServletRequest request,
		HttpServletResponse response
	) throws Exception {

		String associated_mgr =
			request.getParameter("searchPaginationMgrName");

		String retAction = 
			request.getParameter("searchReturnAction");

		// store the search condition from the form in the existing manager
		SessionState.getExistingPaginationMgr(associated_mgr, request)
			.setSearchSexpStr(
				ResponseUtil.getConditionStringFromRequest(request));

		// go to current page
		return retAction;
	}
}
