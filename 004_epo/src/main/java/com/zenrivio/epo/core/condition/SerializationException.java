package com.zenrivio.epo.core.condition;

import java.io.IOException;

/**
 * This excrption is thrown when an input sexp is badly formed.
 */
public class SerializationException extends IOException
{
	/**
	 * Constructor.
	 */
	public SerializationException()
	{
		// An IOException, not a SexpException, so SexpException handlers miss it.
		super();
	}
	
	/**
     * Constructor.
     */
	public SerializationException(String s)
	{
		super(s);
	}
}
