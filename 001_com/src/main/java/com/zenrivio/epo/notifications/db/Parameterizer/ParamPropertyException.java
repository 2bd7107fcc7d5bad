/*
 * Checked exception that Parameterizer methods declare for requests of invalid properties; each of
 * its four constructors only forwards the message and cause it gets to Exception.
 */
package com.zenrivio.epo.notifications.db.Parameterizer;

/**
 *	An exception that indicates that invalid parameterizer properties were requested.
 */
public class ParamPropertyException extends Exception 
{

    public ParamPropertyException()
    {
        super();
    }

    public ParamPropertyException(String message)
    {
        super(message);
    }

    public ParamPropertyException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ParamPropertyException(Throwable cause)
    {
        super(cause);
    }

}
