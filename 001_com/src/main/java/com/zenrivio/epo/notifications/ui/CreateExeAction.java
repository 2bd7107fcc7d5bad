package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action Class for adding a registered executable.
 */
public class CreateExeAction extends ExeActionBase
{
	/**
	 * Before we can create a reg.exe, we must be local to the server
	 */
	public String validate(HttpServletRequest request) throws Exception
	{
		// The parent check runs first and its return value is ignored.
		super.validate(request);

		// Creating an executable is refused unless m_isLocal is set.
		if (!m_isLocal)
		{
			SessionUtil.setActionTakenPageAttr(request, Resource.getString(
					"common_action_failed", m_lang), Resource.getString(
					"saveexeaction_must_be_local", m_lang),
					"displaycommands.do");
			
			
			return "actiontaken.jsp";
		}

		return null;
	}

	public String execute(final HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		return "createexe.jsp";
	}
}
