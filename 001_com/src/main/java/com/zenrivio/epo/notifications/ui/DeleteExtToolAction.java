package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.security.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action bean handler to handle removal of a pending external tool
 * being configured with the user rules wizard.
 *
 */
public class DeleteExtToolAction extends ActionBeanBase
{

    /**
     * The target ID keeps its -1 default until the request sets it.
     */
    public DeleteExtToolAction()
    {
    }

    /**
     * Validates the notification target ID is set.
     *
     * @param request
     *
     * @return Returns NULL if the request is OK and ready for execute.
     */
    public String validate(HttpServletRequest request) throws Exception
    {
        // Make sure the notification target id is set.
        if ( !SessionUtil.isLongNE(Long.toString(m_notificationTargetId), 0L) )
        {
            // Stops the request before execute runs, so no target is deleted without an ID.
            throw(new InvalidParameterException(Resource.getString("deleteexttoolaction_missing_rule_id", m_lang)));
        }

        return(null);
    }

    /**
     *
     * @param request
     * @param response
     * @return A String containing the JSP to forward the user to.
     * @throws java.lang.Exception
     */
    public String execute(HttpServletRequest  request,
                          HttpServletResponse response) throws Exception
    {
        // The target lives only in the wizard's rule bean in the session, not in the database.
        UserRuleBean ruleBean = (UserRuleBean) SessionUtil.getSessionAttribute(request, "userRuleBean");

        // The target is removed from the bean before its session entry is dropped.
        ruleBean.deleteNotificationTargetById(m_notificationTargetId);

        // Remove the exetool from the session.
        SessionUtil.removeSessionAttribute(request, "exttoolTarget");

        // Return to the rule wizard page so it redraws without the removed target.
        return("createrule.jsp");
    }

    //
    // Bean Data Methods
    //

    public long getNotificationTargetId()
    {
        return(m_notificationTargetId);
    }

    /**
     * Filled from the request parameter of the same name before validate runs.
     */
    public void setNotificationTargetId(long value)
    {
        m_notificationTargetId = value;
    }

    //
    // Data Members
    //

    private long m_notificationTargetId = -1L;
}
