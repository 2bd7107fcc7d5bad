/*
 * Lets listeners register for, and unregister from, action result notifications.
 */
package com.zenrivio.epo.common.action;

public interface ActionStatusDispatcher 
{
	public void addActionStatusListener(ActionStatusListener listener);
	public void removeActionStatusListener(ActionStatusListener listener);
}
