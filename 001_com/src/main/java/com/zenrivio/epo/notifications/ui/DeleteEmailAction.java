/*
 * Removes one notification target from the rule held in the session and returns to createrule.jsp.
 * The rule bean is the userRuleBean that CreateRuleAction places in the session, so that action
 * must have run earlier in the same session.
 */
package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.security.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**Delete the e-mail target from a rule.
 */
public class DeleteEmailAction extends ActionBeanBase
{
    public String validate(final HttpServletRequest request) throws Exception
    {
        // The id is turned into decimal text and checked with SessionUtil.isLongNE against 0. When
        // the check fails, an InvalidParameterException with a localized message stops the
        // request.
        if(!SessionUtil.isLongNE(Long.toString(m_notificationTargetId), 0L))
            throw new InvalidParameterException(Resource.getString("deleteemailaction_missing_rule_id", m_lang));
        return null;        
    }
    
    public String execute(final HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {
        UserRuleBean ruleBean = (UserRuleBean)SessionUtil.getSessionAttribute(request, "userRuleBean");
        ruleBean.deleteNotificationTargetById(m_notificationTargetId);
        
        SessionUtil.removeSessionAttribute(request, "emailTarget");
        
        //back to the create rule action
        return "createrule.jsp";
    }
    
    public long getNotificationTargetId()
    {
        return m_notificationTargetId;
    }
    
    public void setNotificationTargetId(long notificationTarget)
    {
        m_notificationTargetId = notificationTarget;
    }
    
    /**
     * Starts at -1 until setNotificationTargetId supplies a value.
     */
    private long m_notificationTargetId = -1L;
}
