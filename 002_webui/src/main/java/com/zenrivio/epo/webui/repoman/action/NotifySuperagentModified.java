package com.zenrivio.epo.webui.repoman.action;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.webui.repoman.RepositoryManager;
import com.zenrivio.epo.webui.servlet.AuthorizedAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Notification that superagent settings changed, which triggers re-building the site list
 */
public class NotifySuperagentModified extends ActionBeanBase implements AuthorizedAction {

	private final Logger m_log = Logger.getLogger(getClass());

	/**
	 * Reviewers are refused unless they are also SSPI users; every other user is allowed.
	 */
	@Override
	public boolean isAuthorized(EpoUser user) throws Exception {
		if (user.isReviewer()) {
			if (!user.isSSPIUser()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String validate(HttpServletRequest request) throws Exception {
		return null;
	}

	/**
	 * No request data is read; any authorized call causes the site list to be rebuilt, and the
	 * blank view is returned.
	 */
	@Override
	public String execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		m_log.debug("Superagent settings changed notification received");
		//Send a notification that the background thread needs to build the Sitelist.xml
		RepositoryManager.singleton().TriggerBackgroundSitelistProcessing();
		return "blankJSP";
	}

}
