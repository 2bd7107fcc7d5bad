package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.RuleInterface;

import java.util.Hashtable;

/**
 * This interface specifies the functions used by the control logic of the rule
 * engine to obtain configuration information from the rule as well as to
 * evaluate the rule.
 * 
 */
public interface EvaluateInterface extends RuleInterface {
/**
 * This function copies referances from the passed in rule to this one.
 * This is currently only used when a new set of rules have been defined
 * to allows existing DataForwarders to remain active rather that being 
 * shutdown. 
 * 
 * @param rule the new rule that the old configuration values will be 
 * copied to.
 */
	void updateRule( RuleInterface rule );
	
	/**
	 * The function used by the rule engine to determin when and which
	 * rules to evaluate. It should also be used to perform the entire 
	 * requested tasks of the rule.
	 * 
	 * @param mai an adaptor for the message object to be examined by the 
	 * rule. 
	 * @param closeables a list of objects that may need to be closed by the 
	 * rule engine. This list is usually updated by the rule before it is 
	 * evaluated so that if the connection is aborted the rule may close the
	 * object directly or by calling doClose on the Rule. 
	 * @return true when a rule takes an action, false when no action is taken.
	 */
	boolean evaluate( MessageAdaptorInterface mai, Hashtable closeables );
}
