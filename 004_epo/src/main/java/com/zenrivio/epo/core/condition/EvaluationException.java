package com.zenrivio.epo.core.condition;

/**
 * This class indicates that an error has occurred when
 * evaluating a condition expression.
 */
public class EvaluationException extends SexpException
{
    //=============
    // constructor
    //=============
    public EvaluationException()
    {
        // Extends SexpException, so handlers for SexpException also catch these. It is a checked
        // exception.
        super();
    }
    
    public EvaluationException(String value)
    {
        super(value);
    }
    
    public EvaluationException(String value, Throwable t)
    {
        super(value, t);
    }
    
    public EvaluationException(Throwable t)
    {
        super(t);
    }
}
