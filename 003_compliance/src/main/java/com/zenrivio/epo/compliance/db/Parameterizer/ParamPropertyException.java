/*
 * Checked exception for parameter property failures; each constructor just passes a message, a
 * cause, both, or neither to Exception.
 */
package com.zenrivio.epo.compliance.db.Parameterizer;

public class ParamPropertyException
	extends Exception
{
    public ParamPropertyException( String msg ) { super( msg ); }
    public ParamPropertyException( Throwable cause ) { super( cause ); }
    public ParamPropertyException( String msg, Throwable cause ) { super( msg, cause ); }
    public ParamPropertyException() { super(); }
}
