/*
 * Discards the rule under construction by removing the "userRuleBean" and "emailTarget" session
 * attributes, then returns to the rule list. execute delegates to the public static
 * removeCurrentRule, so other code can clear the same state without an action instance.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.MissingParameterException;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code><pre>
 * CLASS:
 *  Wipes out any work done to construct a UserRuleBean to prepare for the construction of a new
 *  UserRuleBean.
 *
 * RESPONSIBILITIES:
 *  1) Remove the current UserRuleBean and e-mail target from the session.
 *
 * COLABORATORS:
 *  None.
 *
 * USAGE:
 *  See method comments.
 *
 * </pre></code>
 */
public class ResetCreateRuleAction extends ActionBeanBase
{
	/**
	 * Constructor.   param list: None.
	 */
	public ResetCreateRuleAction() {
	}

	/**
	 * Always returns null.
	 *
	 * @see com.zenrivio.epo.core.ui.ActionBeanBase#validate(javax.servlet.http.HttpServletRequest)
	 */
	public String validate( HttpServletRequest request ) throws Exception {
		return null;
	}

	/**
	 * This is the method that drives the execution of the handler.
	 *
	 * @param req
     *            The servlet request.
     * @param res
     *            The servlet response.
	 */
	public String execute( HttpServletRequest req, HttpServletResponse res ) throws Exception {
		removeCurrentRule( req );
		return "displayrulelist.do";
	}
	
	/**
	 * Both removals share one try block, so a MissingParameterException from the first removal
	 * skips the second. An absent attribute is otherwise not treated as an error.
	 */
	public static final void removeCurrentRule( HttpServletRequest request ) {
		try {
			SessionUtil.removeSessionAttribute( request, "userRuleBean" );		
			SessionUtil.removeSessionAttribute( request, "emailTarget" );
		} catch( MissingParameterException e ) { } // if no bean exists, method can still work
	}
}
