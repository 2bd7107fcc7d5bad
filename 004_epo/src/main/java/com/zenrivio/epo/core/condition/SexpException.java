package com.zenrivio.epo.core.condition;

/**
 * This class is the base exception for all errors generated
 * related to Sexp manipulation.
 */
public class SexpException extends Exception
{
    //=============
    // constructor
    //=============
    public SexpException()
    {
        // Base of EvaluationException, so catching SexpException also catches evaluation failures.
        super();
    }
    
    public SexpException(String value)
    {
        super(value);
    }
    
    public SexpException(String value, Throwable t)
    {
        super(value, t);
    }
    
    public SexpException(Throwable t)
    {
        super(t);
    }
}
