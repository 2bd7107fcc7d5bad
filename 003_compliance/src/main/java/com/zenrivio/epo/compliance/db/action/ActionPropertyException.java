/*
 * Checked exception for action property failures that carries nothing beyond Exception itself:
 * each constructor hands its message, its cause or both directly to the same-shaped Exception
 * constructor, and because it is checked it must be caught or declared.
 */
package com.zenrivio.epo.compliance.db.action;

/**
 * Exception for action properties.
 */
public class ActionPropertyException extends Exception
{

	/**
	 * @see java.lang.Exception#Exception()
	 */
	public ActionPropertyException()
	{
		super();
	}

	/**
	 * @see java.lang.Exception#Exception(java.lang.String)
	 */
	public ActionPropertyException(String a_message)
	{
		super(a_message);
	}

	/**
	 * @see java.lang.Exception#Exception(java.lang.String, java.lang.Throwable)
	 */
	public ActionPropertyException(
		String a_message,
		Throwable a_throwable)
	{
		super(a_message, a_throwable);
	}

	/**
	 * @see java.lang.Exception#Exception(java.lang.Throwable)
	 */
	public ActionPropertyException(Throwable a_throwable)
	{
		super(a_throwable);
	}

}
