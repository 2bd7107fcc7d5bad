package com.zenrivio.epo.core.condition;

/**
 * This interface defines how certain bits of information
 * can be retrieved when evaluating conditional expressions.
 */
public interface EvalContext
{
    /**
     * Route to get property values from the service
     * implementing this interface.
     * 
     * @param name  the name of the property to get.
	 * 
     * @return a Sexp that represents this property.  The Sexp can be
     *   either an SexpString or a SexpLong.
     */
    public Sexp getPropertyValue(String name) throws EvaluationException;

    /**
     * Route to get the current time (i.e. the time the evaluation
     * is taking place).
     * 
     * @return the current time (as a system time in milliseconds).
     */
    public long now();
}
