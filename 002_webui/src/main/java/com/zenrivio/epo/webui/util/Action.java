package com.zenrivio.epo.webui.util;

/**
 * One entry of the action map: an action name and the class that implements it, as read from
 * an &lt;action&gt; element of actionmap.xml.
 */
public class Action {
	private String actionName;
	private String actionClass;

	/**
	 * Create a new, empty, Action object; the digester fills it.
	 */
	public Action() {
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}

	public String getActionClass() {
		return actionClass;
	}
}
