package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * NotificationListBean is a Struts action that displays the notification list.
 */
public class NotificationListBean extends ActionBeanBase {

	/**
	 * Method to validate input to this Struts action.  No input is needed
     * by this action.
	 * @param request The HttpServletRequest that the user is working with
	 * @return String containing an appropriate error message or null if
     * this action is inputted correctly.
	 * @throws Exception If a server-side error prevents proper validation
	 */
	public String validate(HttpServletRequest request) throws Exception {
        // This action takes no input, so validation always passes.
        return null;
    }

	/**
	 * Method to return the jsp associated with the notification list.  No processing
     * is needed for this bean.
	 * @param request The HttpServletRequest that the user is working with
     * @param response The HttpServletResponse to be modified by this action
	 * @return String containing the path to the notification list.
	 * @throws Exception If a server-side error prevents proper processing
	 */
	public String execute(HttpServletRequest request, HttpServletResponse response) 
       throws Exception {
        // Forwards straight to the list page without setting any request or session attribute.
        return "notificationlist.jsp";
    }
    
	/** The string for this action */
	public static final String ACTION_STRING = "displaynotificationlist.do";
}
