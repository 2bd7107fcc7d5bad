/*
 * Clears the marked subnet list obtained from session state and returns to the subnet list; there
 * is no input to validate.
 */
package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SessionState;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UnmarkAllSubnetsBean extends ActionBeanBase {
	public UnmarkAllSubnetsBean() {
	}

	public String validate(HttpServletRequest request) throws Exception {
		return null;
	}

	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		EpoHostList epoHosts = SessionState.getEpoHostList(request);

		// The list comes from SessionState for this request, so every entry is dropped at once,
		// regardless of what the request carries.
		epoHosts.clear();

		// Go to subnet list
		return "displaysubnets.do";
	}

}
