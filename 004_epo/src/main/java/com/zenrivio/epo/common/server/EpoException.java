/*
 * Checked exception type that adds no state; its four constructors pass an optional message and
 * cause unchanged to Exception.
 */
package com.zenrivio.epo.common.server;

/** Defines EPO-specific exception. */
public class EpoException extends Exception
{
    /** Default constructor. */
    public EpoException()
    {
    }


    /** Constructor. */
    public EpoException( String p_Message )
    {
        super( p_Message );
    }


    /** Constructor. */
    public EpoException( String p_Message, Throwable p_Throwable )
    {
        super( p_Message, p_Throwable );
    }


    /** Constructor. */
    public EpoException( Throwable p_Throwable )
    {
        // Exception derives the message from the cause's toString when the cause is non-null,
        // otherwise null.
        super( p_Throwable );
    }
}
