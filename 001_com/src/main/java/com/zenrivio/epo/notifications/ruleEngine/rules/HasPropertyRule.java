package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

/**
 * This rule can be used to determine if a property is already defined.
 * 
 */
public class HasPropertyRule extends RuleBase {

    /** The name of the property to check. */
    String property = null;

    /**
     * This function is used to check if a property value is defined in the
     * message or in the passed in table.
     * 
     * @param mai
     *            The message object that properties maybe extracted from.
     * 
     * @return boolean Is true if the rules TrueRules was executed
     *         Is false if the rules FalseRules was executed.
     */
    public boolean evaluate(MessageAdaptorInterface mai, Hashtable closeables) {
	// A rule with no property configured always takes the true branch.
	boolean rc = property == null;

	if (!rc) {
	    rc = mai.getValue(property) != null;
	}

	if (!rc) {
	    // A value stored in closeables under the same name also counts as defined. closeables must
	    // be non-null once the message lacks the property.
	    rc = closeables.get(property) != null;
	}

	if (rc)
	    doTrueRules(mai, closeables);
	else
	    doFalseRules(mai, closeables);

	return rc;
    }

    /**
     * Used by the configuration interface to get the name of the property that
     * is to be tested.
     * 
     * @return String the name of the property that this rule will test.
     */
    public String getProperty() {
	return property;
    }

    /**
     * The function used by the configuration system to define the name of this
     * property.
     * 
     * @param property
     *            The name of the property that this rule will test.
     */
    public void setProperty(String property) {
	this.property = property;
    }
}
