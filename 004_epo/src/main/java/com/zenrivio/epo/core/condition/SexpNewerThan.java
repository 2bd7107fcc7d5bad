package com.zenrivio.epo.core.condition;

/**
 * This class evaluates whether or not with the specified
 * date is newer than the specified time.
 */
public class SexpNewerThan extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "newerThan";
    
    public String type()
    {
        return TYPE;
    }
    
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 2)
            throw new EvaluationException("'newerThan' needs exactly two parameters!");
        
        Sexp lhs = evalChild(0, ctx);
        Sexp rhs = evalChild(1, ctx);
        
        if ((lhs instanceof SexpLong) &&
            (rhs instanceof SexpLong))
        {
            long vLhs = ((SexpLong)lhs).getValue();
            long vRhs = ((SexpLong)rhs).getValue();
            
            // TRUE while now is at or before lhs + rhs, in milliseconds. For example, lhs 1000 and
            // rhs 500 give TRUE at now 1500 and FALSE at 1501. A sum past Long.MAX_VALUE wraps
            // negative and gives FALSE.
            if (ctx.now() <= (vLhs + vRhs))
                return SexpBool.TRUE;
            else
                return SexpBool.FALSE;
        }
        
        throw new EvaluationException("'newerThan' needs two long parameters!");
    }
}
