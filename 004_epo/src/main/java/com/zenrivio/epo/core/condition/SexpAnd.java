package com.zenrivio.epo.core.condition;

/**
 * This class is a set of two or more conditions anded together.
 */
public class SexpAnd extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "and";
    
    public String type()
    {
        return TYPE;
    }
    
    /**
     * Needs at least two children. Children are evaluated left to right, and evaluation stops at
     * the first FALSE, so later children are neither evaluated nor type-checked.
     */
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() < 2)
            throw new EvaluationException("'and' needs at least two parameters!");
        
        for (int ii =0; ii < m_children.size(); ++ii)
        {
            Sexp result = evalChild(ii, ctx);
            
            // A non-boolean result that comes before any FALSE throws.
            if (! (result instanceof SexpBool) )
            {
                throw new EvaluationException("'and' got non-boolean parameter:" + result);
            }
            
            if (SexpBool.FALSE.equals(result))
            {
                return SexpBool.FALSE;
            }
        }
        
        return SexpBool.TRUE;
    }
    
}
