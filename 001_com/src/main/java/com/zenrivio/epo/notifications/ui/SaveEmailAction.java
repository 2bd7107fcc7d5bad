/*
 * Builds an SMTPAction from request parameters, validates it, and stores it as a notification
 * target in the session "userRuleBean"; nothing is written to the database here. On success it
 * clears "emailTarget" and goes to validaterule.do. On failure it shows the action-taken page with
 * the message named by getValidationErrorKey and a link back to createemail.do.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.BeanUtil;
import com.zenrivio.epo.notifications.ruleEngine.rules.actions.SMTPAction;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code><pre>
 * CLASS:
 *  Handles the submission of a request to save an SMTPAction for the current UserRuleBean.
 *
 * RESPONSIBILITIES:
 *  1) Validate the submitted e-mail settings.
 *  2) Insert the newly created non-rule into the current user rule bean.
 *
 * USAGE:
 *  See method comments.
 *
 * </pre></code>
 */
public class SaveEmailAction extends ActionBeanBase
{
	/**
	 * Constructor.   param list: None.
	 */
	public SaveEmailAction() {
	}

	/**
	 * Does nothing; the SMTPAction is validated in execute.   param list: HttpServletRequest.
	 */
	public String validate( HttpServletRequest request ) throws Exception {
		return null;
	}

	/**
	 * Validate the SMTPAction bean data, insert the bean into the UserRuleBean and
	 * redisplay the rule validation page if data is valid.   param list:
	 * HttpServletRequest, HttpServletResponse.
	 */
	public String execute( HttpServletRequest req, HttpServletResponse res ) throws Exception
	{
		SMTPAction email = new SMTPAction();
		BeanUtil.initBean( req, email );

		// validate must run before isValid, which reports the outcome of this call.
		email.validate(); // ensure valid email configuations

		if( email.isValid() ) {
			// The rule bean is read from the session only after validation passes.
			UserRuleBean bean = (UserRuleBean) SessionUtil.getSessionAttribute( req, "userRuleBean" );

			// An id of -1 marks a new target, which receives an id from
			// getNextUnsavedNotificationId before it is added. Any other id replaces the existing
			// target through updateNotificationTarget.
			if( email.getNotificationTargetId() == -1L ) {
				email.setNotificationTargetId( bean.getNextUnsavedNotificationId() );
				bean.addNotificationTarget( email );
			} else {
				bean.updateNotificationTarget( email );
			}

			// "emailTarget" is cleared only on success, so a failed submission leaves it in the
			// session.
			SessionUtil.removeSessionAttribute( req, "emailTarget" );

			return "validaterule.do";
		} else {
			String detail = Resource.getString( email.getValidationErrorKey(), m_lang );
			SessionUtil.setActionTakenPageAttr(
				req,
				Resource.getString( "common_missing_input_error", m_lang ),
				detail,
				"createemail.do");

			return "actiontaken.jsp";
		}
	}
}
