package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.db.TokenList;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.UserNotificationRule;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.ruleEngine.service.RuleEngineSingleton;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class VerifyNotTargetAction extends ActionValidatorBase {
    /**
     * -1 means setNotificationIndex was never called, and validate rejects it.
     */
    int m_index = -1;
    AlertUserRule m_rule = null;
    NotificationTargetBase m_target = null;

    /**
     * Handle error messages for the validate method.
     */
    public String setError(HttpServletRequest request, String titleKey, String messageKey) {
        // The log gets the default-language strings, while the page shows the session language
        // m_lang.
        m_log.error(Resource.getString(titleKey) + "\n" + Resource.getString(messageKey));
        String title = Resource.getString(titleKey, m_lang);
        String message = Resource.getString(messageKey, m_lang);
        SessionUtil.setActionTakenPageAttr(request, title, message, "createrule.do");
        return ("actiontaken.jsp");
    }

    /**
     * Validate the data passed in from the form.
     */
    public String validate(HttpServletRequest request) throws Exception {
        // Look up the user rule for this session.
        m_rule = UserRuleBean.getFromInternalSessionMap(request.getParameter("SESSIONID"));
        if (m_rule == null) {
            return setError(request, "testnottargetaction_validationfailed",
                            "testnottargetaction_nouserrule");
        }
        Vector notificationTargets = m_rule.getNotificationTargets();
        // An empty target list is reported before an unset index. Other index values are not
        // range-checked here.
        if (notificationTargets.size() == 0) {
            return setError(request, "testnottargetaction_validationfailed",
                            "testnottargetation_notargets");
        } else if (m_index == -1) {
            return setError(request, "testnottargetaction_validationfailed",
                            "testnottargetaction_indexnotset");
        }

        m_target = (NotificationTargetBase)notificationTargets.get(m_index);
        // This is set during validation, so the target is already synchronous when execute
        // evaluates it between adding and removing progress listeners.
        m_target.setIsSynchronous(true);
        return null;
    }

    /**
     * Test the selected notification target with a fake event.
     *
     * @return        The name of the JSP to display.
     */
    public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception {

        m_log.debug("Calculating properties on the rule.");
        Connection notifications = null;
        Connection epo = null;
        // Both connections are closed in finally, whether or not calculating the properties
        // throws.
        try {
            notifications = Server.getDb().getConnection();
            epo = Server.getEpoDb().getConnection();
            // This runs before the fake context is built, which reads rule values through
            // getProperty.
            m_rule.calculateProperties(notifications, epo, Server.getNotificationTargetFactory());
        } finally {
            DatabaseUtil.close(notifications);
            DatabaseUtil.close(epo);
        }

        // Test the notification target.
        m_log.debug("Testing notification target: " + m_target);

        // Construct a fake message.
        m_log.debug("Setting up an empty event message and associating with the rule.");
        MessageAdaptorInterface message = RuleEngineSingleton.getSingleton().getMessageAdaptor();
        // The test event has an empty message body stamped with the current time.
        message.setMessage("", System.currentTimeMillis());

        // -- Invoke a test
        m_log.debug("Invoking test.");
        setupProgressListeners(m_target, response);

        m_target.evaluate(message, generateFakeContext());

        removeProgressListeners(m_target);
        addPopupBottom(new BufferedWriter(response.getWriter()));

        return "popup_bottom.jsp";
    }

    /**
 * Generates context, eg. event id,  for use with a test alert
 * @return the context
 */
private Hashtable generateFakeContext()
{
	// Builds the context for a test alert. Every token of the rule is set, plus the rule itself, a
	// first event time and one fake event ID.
	m_log.debug("Generating fake context.");
	Hashtable context = new Hashtable();

	// Collect all variable tokens needed as flag placeholders for getProperty
	String tokens[] = TokenList.getTokenList(m_rule);
	for (int i=0;i<tokens.length;i++)
	{
		Object value = null;

		// Try to pull a test value from the rule
		try
		{
			value = m_rule.getProperty(tokens[i]);
		}
		catch(Exception e)
		{
			// If not found, fall back to a placeholder value
			m_log.debug("Couldn't find property in the rule for: "+tokens[i] +
					" setting to default");
			value = new String("test-"+tokens[i]+"-test");
		}
		m_log.debug("Adding: " + tokens[i] + " - Value: " + value);
		// Hashtable rejects null values, so a null returned by getProperty throws
		// NullPointerException here.
		context.put(tokens[i], value);
	}

	// Add this rule to the context hashtable
	m_log.debug("Adding the rule to the context.");
	// This is put after the tokens, so a token with the same name as RULE_OBJECT_TAG is
	// overwritten by the rule.
	context.put(UserNotificationRule.RULE_OBJECT_TAG,m_rule);

        // Add the current time as the first event time to the context.
        context.put("FirstEventTime", new Timestamp(System.currentTimeMillis()));

    // Add the fake event to the context.
    m_log.debug("Adding event 9999 as a HashMap to the test context.");
    HashMap eventVector = new HashMap();
    // Only the key is used as the event ID. HashMap accepts the null value, which Hashtable would
    // not.
    eventVector.put("9999", null);
    context.put("EventIDs", eventVector);

	return(context);
}

    public void setNotificationIndex(int index) {
        m_index = index;
    }

    public int getNotificationIndex() {
        return m_index;
    }

    private static final Logger m_log = Logger.getLogger(VerifyNotTargetAction.class);
    public static final String BEAN_ID = "userRuleBean";
}
