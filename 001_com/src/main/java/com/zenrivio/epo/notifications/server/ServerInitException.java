/*
 * Checked exception reporting startup failures, such as a missing config file, database
 * initialization, or host lookup.
 */
package com.zenrivio.epo.notifications.server;

public class ServerInitException extends Exception
{
	public ServerInitException (String s)
	{
		super (s);
	}

	public ServerInitException (String s, Throwable t)
	{
		super (s, t);
	}

	public ServerInitException (Throwable t)
	{
		super(t);
	}
}
