/*
 * Checked exception that adds no fields or behaviour of its own to Exception; each of its four
 * constructors passes an optional message and an optional cause straight to the matching
 * superclass constructor, so callers must catch or declare it.
 */
package com.zenrivio.epo.compliance.db.action;

/**
 * An exception thrown by ActionFactory.
 */
public class ActionFactoryException extends Exception
{

	/**
	 * @see java.lang.Exception#Exception()
	 */
	public ActionFactoryException()
	{
		super();
	}

	/**
	 * @see java.lang.Exception#Exception(java.lang.String)
	 */
	public ActionFactoryException(String a_message)
	{
		super(a_message);
	}

	/**
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public ActionFactoryException(
		String a_message,
		Throwable a_throwable)
	{
		super(a_message, a_throwable);
	}

	/**
	 * @see java.lang.Exception#Exception(java.lang.Throwable)
	 */
	public ActionFactoryException(Throwable a_throwable)
	{
		super(a_throwable);
	}
}
