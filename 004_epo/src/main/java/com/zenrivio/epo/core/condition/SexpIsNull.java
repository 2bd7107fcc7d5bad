package com.zenrivio.epo.core.condition;

/**
 * This class simply evaluates whether a supplied property is null
 * or not, returning SexpBool.TRUE is null, SexpBool.FALSE otherwise.
 */
public class SexpIsNull extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "isNull";
    
    public String type()
    {
        return TYPE;
    }
    
    /**
     * Needs exactly one child. Gives TRUE only when that child's eval returns null, as with a
     * property lookup that yields null. Any value gives FALSE.
     */
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 1)
            throw new EvaluationException("'isNull' needs exactly one parameter!");
        
        // evaluate the child
        Sexp lhs = evalChild(0, ctx);
        
        // if it is null, return true
        if (lhs == null)
            return SexpBool.TRUE;
        
        // otherwise, return false
        return SexpBool.FALSE;
    }
}
