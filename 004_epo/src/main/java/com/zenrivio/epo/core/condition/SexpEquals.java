package com.zenrivio.epo.core.condition;

/**
 * This class simply evaluates whether or not the lhs and the
 * rhs are equivalent.
 */
public class SexpEquals extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "eq";
    
    public String type()
    {
        return TYPE;
    }
    
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 2)
            throw new EvaluationException("'eq' needs exactly two parameters!");
        
        // evaluate both children
        Sexp lhs = evalChild(0, ctx);
        // The result is lhs.equals(rhs). With a SexpLong lhs, any rhs that is not a SexpLong is
        // unequal, even one that prints the same.
        Sexp rhs = evalChild(1, ctx);
        
        // if they are equivalent, return true
        if (lhs != null && lhs.equals(rhs))
            return SexpBool.TRUE;
        
        // if they're not equivalent, return fasle
        return SexpBool.FALSE;
    }
}
