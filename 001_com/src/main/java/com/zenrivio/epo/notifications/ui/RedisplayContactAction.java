/*
 * Returns control to the contact creation page without validating input or changing any state. Any
 * data earlier steps stored in the session stays in place for that page.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code><pre>
 * CLASS:
 *  To return control to the SaveContact page without losing data on missing input.
 *
 * RESPONSIBILITIES:
 *  See method comments.
 *
 * COLABORATORS:
 *  None.
 *
 * USAGE:
 *  See method comments.
 *
 * </pre></code>
 */
public class RedisplayContactAction extends ActionBeanBase
{
	/**
	 * Constructor.   param list: None.
	 */
	public RedisplayContactAction() {
	}

	/**
	 * Validation does nothing.
	 * 
	 * @see com.zenrivio.epo.core.ui.ActionBeanBase#validate(javax.servlet.http.HttpServletRequest)
	 */
	public String validate( HttpServletRequest request ) throws Exception {
		// No checks are made, so execute always runs and always returns the same page.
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
		return "createcontact.jsp";
	}
}
