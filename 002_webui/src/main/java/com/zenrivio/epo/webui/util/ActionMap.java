package com.zenrivio.epo.webui.util;

import com.zenrivio.epo.core.ui.ActionBean;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Object representing a set of Action objects.  The map contains
 * a set of key value pairs representing an action name and the class
 * that implements that action.
 *
 */
public class ActionMap {
	/**
	 * Failures while creating an action bean are reported only through this logger.
	 */
	private static Logger m_log =
		Logger.getLogger(ActionMap.class.getName());

	private HashMap	map;
	private double	version;

	/**
	 * Create a new, empty, ActionMap object.
	 */
	public ActionMap() {
		map = new HashMap();
		// Stays 0 until setVersion is called.
		version = 0;
	}

	/**
	 * Add an action to the ActionMap.
	 *
	 * @param action The Action object to add.
	 */
	public void addAction(Action action) {
		// Only the class name is kept, so later changes to the Action object do not affect the
		// map. A second action with the same name replaces the first.
		map.put(action.getActionName(), action.getActionClass());
	}

	/**
	 * Add an action to the ActionMap.
	 *
	 * @param name The name of the action.
	 * @param className The name of the class that implements that action.
	 */
	public void addAction(String name, String className) {
		map.put(name, className);
	}

	/**
	 * Get an implementation of ActionBean.
	 *
	 * @param actionName The name of the implementation to get.
	 * @return An ActionBean that implements the named action.
	 */
	public ActionBean getActionBean(String actionName) {
		String	className;

		// Unknown names fall through to return null without logging.
		className = (String)map.get(actionName);
		if(className != null) {
			try {
				// Each call creates a fresh instance through the no-argument constructor. The four
				// listed failures are logged and give null; other errors propagate.
				return (ActionBean)Class.forName(className).newInstance();
			} catch(ClassCastException cce) {
				m_log.error(cce.getMessage());
			} catch(ClassNotFoundException cnfe) {
				m_log.error(cnfe.getMessage());
			} catch(InstantiationException ie) {
				m_log.error(ie.getMessage());
			} catch(IllegalAccessException iae) {
				m_log.error(iae.getMessage());
			}
		}
		return null;
	}

	/**
	 * Set the version of the action map.
	 *
	 * @param version The version to set.
	 */
	public void setVersion(double version) {
		this.version = version;
	}

	/**
	 * Get the version of the action map.
	 *
	 * @return The version of the action map.
	 */
	public double getVersion() {
		return version;
	}
}
