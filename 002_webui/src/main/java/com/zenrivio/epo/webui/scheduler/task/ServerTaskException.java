/*
 * Checked exception that tasks throw to report a failure; its four constructors only pass the
 * message and cause on to Exception.
 */
package com.zenrivio.epo.webui.scheduler.task;

public class ServerTaskException extends Exception
{

	public ServerTaskException()
	{
		super();
	}

	public ServerTaskException(String message)
	{
		super(message);
	}

	public ServerTaskException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ServerTaskException(Throwable cause)
	{
		super(cause);
	}

}
