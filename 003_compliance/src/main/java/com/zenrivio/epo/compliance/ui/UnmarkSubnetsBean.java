/*
 * Removes the subnets named in the request from the marked list held in session state. validate
 * loads the selection into a separate EpoHostList only to test whether it is empty, and shows the
 * action-taken page if it is. execute then applies the same request to the session list through
 * removeFromStore.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnmarkSubnetsBean extends ActionBeanBase {
	public String validate(
		HttpServletRequest request
	) throws Exception {
		String cid =
			UserUtil.getLanguageForUser(request);

		// A fresh list rather than the session one, so validation leaves the user's existing marks
		// untouched.
		EpoHostList hlist = new EpoHostList();

		// load from request
		hlist.addToStore(request);

		// check for hosts
		if (hlist.isEmpty()) {
			// not changing state so no need to send to action invoker
			String msg =
				Resource.getString("displaydeploysensorsbean_no_subnets_selected", cid);

			SessionUtil.setActionTakenPageAttr(
				request,
				Resource.getString("jsputil_user_input_required", cid),
				msg,
				"displaysubnets.do"
				);

			return "actiontaken.jsp";
		}

		// else
		return null;
	}

	public String execute(
		HttpServletRequest request,
		HttpServletResponse response
	) throws Exception {

		// unmark
		EpoHostList epoHosts = SessionState.getEpoHostList(request);
		// Reads the selection from the request again, so what is removed is the same set validate
		// found non-empty.
		epoHosts.removeFromStore(request);

		// Go to subnet list
		return "displaysubnets.do";
	}

}
