package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleListenerInterface;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetBase;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactoryException;
import com.zenrivio.epo.notifications.server.Server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Implements user notification rules. A TrueRule is added for each
 * notification target that is associated with the rule.
 * 
 */

public class UserNotificationRule extends AlertUserRule implements
		RuleLogicInterface
{
	boolean m_lastEnabledState = true;

	private static final Logger m_log = Logger.getLogger(UserNotificationRule.class);

	/**
	 * This is Class.toString() of this class, so the tag is the text "class " followed by the
	 * fully qualified name.
	 */
	public final static String RULE_OBJECT_TAG = UserNotificationRule.class.toString();

	RuleLogic m_pRule = null;

	/**
	 * This returns all enabled Notification Rules.
	 * 
	 * @param con
	 *            database connection
	 * @param leafCon
	 *            leaf database connection
	 * 
	 * @return An array of UserNotificationRules
	 */
	public final static UserNotificationRule[] getAllEnabledUserNotificationRules(
			Connection con, Connection leafCon) throws SQLException,
			ClassNotFoundException, NotificationTargetFactoryException
	{
		// Get all the enabled rules
		UserNotificationRule[] ret = new UserNotificationRule[0];
		// Passing this class tells the loader which type to instantiate for each rule row. That is
		// why the cast to UserNotificationRule[] below holds.
		Vector result = AlertUserRule.getAllEnabledUserRulesAndCalc(con,
				leafCon, UserNotificationRule.class, Server.getNotificationTargetFactory());

		if (result != null)
		{
			// A null result leaves ret as the empty array, so the loop below simply does nothing.
			// toArray with a zero-length typed array returns a new array of that runtime type.
			ret = (UserNotificationRule[]) result.toArray(ret);
		}

		//now add notification targets
		for (int i = 0; i < ret.length; i++)
		{
			Vector toTemp = ret[i].getNotificationTargets();
			if (toTemp != null)
			{
				Iterator iter = toTemp.iterator();
				while (iter.hasNext())
				{
					NotificationTargetBase base = (NotificationTargetBase)iter.next();
					// Each notification target becomes a TRUE listener. A matching event is
					// therefore delivered to every target of the rule.
					ret[i].addTrueRule(base);
				}
			}
		}

		return ret;
	}

	/**
	 * This returns all Notification Rules.
	 * 
	 * @param con
	 *            database connection
	 * @param leafCon
	 *            leaf database connection
	 * 
	 * @return An array of UserNotificationRules
	 */
	public final static UserNotificationRule[] getAllUserNotificationRules(
			Connection con, Connection leafCon) throws SQLException,
			ClassNotFoundException, NotificationTargetFactoryException
	{
		// Get all the rules
		UserNotificationRule[] ret = new UserNotificationRule[0];
		
		// This uses the same loading and target wiring as getAllEnabledUserNotificationRules, but
		// disabled rules are included. evaluate() still rejects them through getEnabled().
		Vector result = AlertUserRule.getAllUserRulesAndCalc(con, leafCon, 
				UserNotificationRule.class, Server.getNotificationTargetFactory());

		if (result != null)
		{
			ret = (UserNotificationRule[]) result.toArray(ret);
		}

		//now add notification targets
		for (int i = 0; i < ret.length; i++)
		{
			Vector toTemp = ret[i].getNotificationTargets();
			if (toTemp != null)
			{
				Iterator iter = toTemp.iterator();
				while (iter.hasNext())
				{
					NotificationTargetBase base = (NotificationTargetBase)iter.next();
					// Each target is registered as a TRUE listener on its rule, as in the
					// enabled-only loader.
					ret[i].addTrueRule(base);
				}
			}
		}
		
		return ret;
	}

	/**
	 * 
	 * Determine whether the threat names of the message match the rule's
	 * threat expression. Missing data or an unknown operator match.
	 * 
	 * @param message
	 * @param leafCatLookup
	 * @return true if the threat condition is satisfied
	 */
	private boolean evaluateThreat(MessageAdaptorInterface message,
			Hashtable leafCatLookup)
	{

		String sOperator = getThreatExp();
		String sSearchText = getThreatText();
		if (sSearchText != null)
		{
			// The search text and the event text are both lowercased, so matching ignores case.
			// For example, threat text "FOO" with operator "contains" matches the event value
			// "W32/Foo.A".
			sSearchText = sSearchText.toLowerCase();
		}
		// The message value is cast to String, so a value of any other type throws
		// ClassCastException.
		String sEventText = (String) message.getValue("ReceivedThreatNames");
		if (sEventText != null)
		{
			sEventText = sEventText.toLowerCase();
		}

		// if text or operator is missing, accept
		if (sSearchText == null)
		{
			// Missing data never blocks a rule. The threat condition counts as satisfied and the
			// other conditions decide the result.
			if (m_log.isDebugEnabled()) m_log.debug("Threat text is <NULL> and should never be");
			return true;
		}
		else if (sOperator == null)
		{
			if (m_log.isDebugEnabled())
			{
				m_log.debug("Threat expression is <NULL> and should never be");
			}
			return true;
		}
		else if (sEventText == null)
		{
			if (m_log.isDebugEnabled())
			{
				m_log.debug("Threat value is missing for this event:\n"
						+ message);
			}
			return true;
		}

		// "any" accepts every event, even one whose text does not contain the search text.
		if (sOperator.equals("any")) return true;
		if (sOperator.equals("contains"))
			return sEventText.indexOf(sSearchText) >= 0;
		if (sOperator.equals("doesnotcontain"))
			return sEventText.indexOf(sSearchText) < 0;
		if (sOperator.equals("startswith")) 
			return sEventText.startsWith(sSearchText);
		if (sOperator.equals("endswith")) 
			return sEventText.endsWith(sSearchText);
		if (sOperator.equals("is")) 
			return sEventText.equals(sSearchText);
		if (sOperator.equals("isnot")) 
			return !sEventText.equals(sSearchText);

		// An unrecognised operator matches every event. It is not treated as a failed condition.
		if (m_log.isDebugEnabled()) m_log.debug("Invalid threat operator " + sOperator);
		return true;
	}

	/**
	 * Evaluates an incoming message against this rule. On a match the
	 * aggregation settings are applied and the event is aggregated,
	 * otherwise the FALSE rules are run.
	 * 
	 * @param message
	 *            The incoming message
	 * @return true if the rule matched
	 */
	public boolean evaluate(MessageAdaptorInterface message,
			Hashtable leafCatLookup)
	{
		boolean ret = false;

		String sLeafType = (String) message.getValue("LeafType");
		if (sLeafType == null)
		{
			// An event without a LeafType is treated as "Unknown Type", so only rules with
			// getUnknownOS() set can match it.
			sLeafType = "Unknown Type";
		}

		if (m_log.isDebugEnabled())
		{
			m_log.debug("Evaluating rule: " + toString());
			m_log.debug("Is this rule in the ancestor list of the message: "
					+ message.getAncestorList().contains(
							new Long(getBranchNodeId())));
		}

		// Node, category, family, OS type and threat must all match
		if (getEnabled() && getBranchNodeId() != -1
				&& message.getAncestorList().contains(new Long(getBranchNodeId()))
				&& (getAnyCategory() || !message.intersect(getEventCategoryNames()).isEmpty()) 
				&& (getAnyAlertFamily() || !message.intersect(getAlertFamilyNames()).isEmpty())
				&& ((getWorkstationOS() && sLeafType.equals("WorkStation"))
						|| (getServerOS() && sLeafType.equals("Server")) 
						|| (getUnknownOS() && sLeafType.equals("Unknown Type") )) 
				&& evaluateThreat(message, leafCatLookup))
		{

			// A branch node id of -1 never matches. The threat check runs last, only after node,
			// category, family and OS type have all passed.
			if (m_log.isDebugEnabled())
			{
				m_log.debug("Rule " + getRuleName()
					+ " evalutes to TRUE, firing.");
			}

			m_log.debug("calling setEveryEvent()");

			// The aggregation settings are copied into the rule logic on every match. The logic
			// therefore always works with the current values of the persisted fields.
			m_pRule.setEveryEvent(!getAggregate());
			m_log.debug("calling setTimePeriod()");

			// A missing aggregation time becomes 0 and a missing event count becomes 1.
			Long every = getAggregationTime();
			if (every == null)
			{
				every = new Long(0);
			}

			m_pRule.setTimePeriod(every);
			m_log.debug("calling setAggreateByEvents()");
			m_pRule.setAggregateByEvents(getAggByEvents());

			m_log.debug("calling setEventsExceed()");
			Integer count = getNumAggEvents();
			if (count == null)
			{
				count = new Integer(1);
			}

			m_pRule.setEventsExceed(count.longValue());
			m_log.debug("calling setAggregateByComputers()");
			m_pRule.setAggregateByComputers(getAggByComputer());
			m_log.debug("calling setComputersExceed()");
			// A missing computer count becomes 1 and a missing throttle time becomes 0.
			count = getNumAggComputers();
			if (count == null)
			{
				count = new Integer(1);
			}

			m_pRule.setComputersExceed(count.longValue());
			m_log.debug("calling getThrottle()");
			m_pRule.setThrottle(getThrottle());
			m_log.debug("calling setThrottleTimePeriod()");

			every = getThrottleTime();
			if (every == null)
			{
				every = new Long(0);
			}

			m_pRule.setThrottleTimePeriod(every);
			m_log.debug("calling aggregateTrueEvent()");
			m_pRule.aggregateTrueEvent(message, leafCatLookup);
			m_log.debug("Return from Aggregation");
			ret = true;
		}
		else
		{
			if (m_log.isDebugEnabled())
			{
				m_log.debug("Rule " + getRuleName()
					+ " evalutes to FALSE, doing FALSE rules.");
			}

			// A non-matching message is still passed on, so the FALSE listeners run for every
			// event this rule rejects.
			m_pRule.doFalseRules(message, leafCatLookup);
		}

		return ret;
	}
	
	/**
	 * 
	 * Simple constructor. Initializes the rule logic
	 */
	public UserNotificationRule()
	{
		// Every method below delegates to m_pRule, which is created here and given this rule as
		// its owner.
		m_pRule = new RuleLogic(this);
	}

	/**
	 * Start the rule
	 */
	public void start()
	{
		m_pRule.start();
	}

	/**
	 * Stop the rule
	 */
	public void stop()
	{
		m_pRule.stop();
	}

	/**
	 * Returns true if the rule has been started;
	 * 
	 * @return true if the rule has been started or false otherwise
	 */
	public boolean isStarted()
	{
		return m_pRule.isStarted();
	}

	public void addTrueRule(RuleListenerInterface listener)
	{
		m_pRule.addTrueRule(listener);
	}

	public void removeTrueRule(RuleListenerInterface listener)
	{
		m_pRule.removeTrueRule(listener);
	}

	public List getTrueRules()
	{
		return m_pRule.getTrueRules();
	}

	public void addFalseRule(RuleListenerInterface listener)
	{
		m_pRule.addFalseRule(listener);
	}

	public void removeFalseRule(RuleListenerInterface listener)
	{
		m_pRule.removeFalseRule(listener);
	}

	public List getFalseRules()
	{
		return m_pRule.getFalseRules();
	}

	public int size()
	{
		return m_pRule.size();
	}

	public void doUpdate(RuleInterface iface)
	{
		m_pRule.doUpdate(iface);
	}

	public String getRuleID()
	{
		// The ID is the class name followed directly by the alert user rule id. For id 12 the
		// result ends in "UserNotificationRule12". hashCode is derived from this string.
		return getClass().getName() + this.getAlertUserRuleId();
	}

	public Object getRuleIDAsObject()
	{
		// This object form is built from getId(), not from the getAlertUserRuleId() value used in
		// getRuleID().
		return new Long(super.getId());
	}

	public void updateMessage(RuleInterface iface)
	{
		m_pRule.updateMessage(iface);
	}
	
	/**
	 * Passes an incoming message on to the rule logic.
	 * 
	 * @param message
	 *            The incoming message
	 */
	public boolean onMessage(MessageAdaptorInterface message,
			Hashtable leafCatLookup)
	{
		return m_pRule.onMessage(message, leafCatLookup);
	}

	/**
	 * Time synchronous method. Resets the rule logic when the rule has
	 * been disabled, then passes the time on to it.
	 * 
	 * @param milliSecs
	 *            The elapsed time passed on to the rule logic
	 */
	public void onTime(double milliSecs, Hashtable leafCatLookup)
	{
		// Check if we have changed from enabled to disabled
		if (m_lastEnabledState == true && getEnabled() == false)
		{
			// The reset happens only on the change from enabled to disabled. Because
			// m_lastEnabledState starts as true, a rule that is disabled at its first tick is
			// reset once.
			m_pRule.reset();
		}

		m_lastEnabledState = getEnabled();
		// Time is passed on even while the rule is disabled.
		m_pRule.onTime(milliSecs, leafCatLookup);
	}

	public String getRuleText()
	{
		return m_pRule.getRuleText();
	}

	public void setRuleText(String text)
	{
		m_pRule.setRuleText(text);
	}

	public void updateRule(RuleInterface newRule)
	{
		// newRule must be a UserNotificationRule, otherwise the cast throws ClassCastException.
		// Only its rule logic is handed over.
		m_pRule.updateRule(((UserNotificationRule) newRule).m_pRule);
	}

	public boolean hasAccumulatedData()
	{
		return m_pRule.hasAccumulatedData();
	}

	public boolean doFalseRules(MessageAdaptorInterface message,
			Hashtable leafCatLookup)
	{
		return m_pRule.doFalseRules(message, leafCatLookup);
	}

	public boolean doTrueRules(MessageAdaptorInterface message,
			Hashtable leafCatLookup)
	{
		return m_pRule.doTrueRules(message, leafCatLookup);
	}

	public boolean aggregateTrueEvent(MessageAdaptorInterface message,
			Hashtable map)
	{
		return m_pRule.aggregateTrueEvent(message, map);
	}

	public String toString()
	{
		StringBuffer sRuleStr = new StringBuffer();
		sRuleStr.append("***********************************************************\n");
		sRuleStr.append("Rule " + getRuleName() + " Description: "
				+ getDescription() + "\n");
		sRuleStr.append("  Enabled = " + getEnabled() + "\n");
		sRuleStr.append("  Node ID = " + getBranchNodeId() + "\n");
		sRuleStr.append( getAnyCategory().booleanValue() ? "  " + "ANY category\n" : "  " + "  Categories " + getEventCategoryNames() + "\n" );
		sRuleStr.append( getAnyAlertFamily().booleanValue() ? "  " + "ANY family\n" : "  " + "  Families " + getAlertFamilyNames() + "\n" );

		return sRuleStr.toString();
	}

	public void setComputersExceed(long numComputers)
	{
		m_pRule.setComputersExceed( numComputers );
	}

	public void setEventsExceed(long numEvents)
	{
		m_pRule.setEventsExceed( numEvents );
	}

	public void setEveryEvent(boolean every)
	{
		m_pRule.setEveryEvent( every );
	}

	public void setThrottle(boolean bThrottle)
	{
		m_pRule.setThrottle( bThrottle );
	}

	public void setThrottleTimePeriod(long throttlePeriod)
	{
		m_pRule.setThrottleTimePeriod( throttlePeriod );
	}

	public void setTimePeriod(long timePeriod)
	{
		m_pRule.setTimePeriod( timePeriod );
	}
	
	/**
	 * Sets the corresponding rule parameters for this alert rule instance.
	 * 
	 * @param aggByComputer Whether or not rule aggregates by computer
	 *            
	 */
	public void setAggByComputer(Boolean aggByComputer)
	{
		super.setAggByComputer(aggByComputer);
		// The persisted field and the rule logic are updated together so they stay in step. A null
		// argument throws NullPointerException after the superclass setter has already run.
		setAggregateByComputers( aggByComputer.booleanValue() );
	}

	/**
	 * Sets the corresponding rule parameters for this alert rule instance.
	 * 
	 * @param aggByEvents Whether or not rule aggregates by events
	 *            
	 */
	public void setAggByEvents(Boolean aggByEvents)
	{
		super.setAggByEvents( aggByEvents );
		setAggregateByEvents( aggByEvents.booleanValue() );
	}

	/**
	 * Sets the corresponding rule parameters for this alert rule instance.
	 * 
	 * @param aggregate Whether or not rule aggregates
	 *            
	 */
	public void setAggregate(Boolean aggregate)
	{
		super.setAggregate( aggregate );
		// Aggregating is the inverse of firing on every event.
		setEveryEvent( !aggregate.booleanValue() );
	}

	/**
	 * Sets the corresponding rule parameters for this alert rule instance.
	 * 
	 * @param aggregationTime The length of time for rule aggregation
	 *            
	 */
	public void setAggregationTime(Long aggregationTime)
	{
		super.setAggregationTime( aggregationTime );
		setTimePeriod( aggregationTime.longValue() );
	}

	/**
	 * Sets the corresponding rule parameters for this alert rule instance.
	 * 
	 * @param numAggComputers The number of computers aggregated for this rule instance
	 *            
	 */
	public void setNumAggComputers(Integer numAggComputers)
	{
		super.setNumAggComputers( numAggComputers );
		// The int count is widened to the long that setComputersExceed takes.
		setComputersExceed( numAggComputers.intValue() );
	}

	/**
	 * Sets the corresponding rule parameters for this alert rule instance.
	 * 
	 * @param numAggEvents The number of events aggregated for this rule instance
	 *            
	 */
	public void setNumAggEvents(Integer numAggEvents)
	{
		super.setNumAggEvents( numAggEvents );
		setEventsExceed( numAggEvents.longValue() );
	}

	/**
	 * Sets the corresponding rule parameters for this alert rule instance.
	 * 
	 * @param bAggregateByComputers Whether or not rule aggregates by computers
	 *            
	 */
	public void setAggregateByComputers(boolean bAggregateByComputers)
	{
		m_pRule.setAggregateByComputers( bAggregateByComputers );
	}

	/**
	 * Sets the corresponding rule parameters for this alert rule instance.
	 * 
	 * @param bAggregateByEvents Whether or not rule aggregates by events
	 *            
	 */
	public void setAggregateByEvents(boolean bAggregateByEvents)
	{
		m_pRule.setAggregateByEvents( bAggregateByEvents );
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		return getRuleID().hashCode(); 
	}
}
