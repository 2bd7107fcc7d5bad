package com.zenrivio.epo.core.condition;

/**
 * This class evaluates to true if the lhs does not 
 * contain the rhs and false otherwise.
 */
public class SexpNotContains extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "doesntContain";
    
    public String type()
    {
        return TYPE;
    }
    
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 2)
            throw new EvaluationException("'contains' needs exactly two parameters!");
        
        Sexp lhs = evalChild(0, ctx);
        Sexp rhs = evalChild(1, ctx);
        
        if ((lhs instanceof SexpString) &&
            (rhs instanceof SexpString))
        {
            String vLhs = ((SexpString)lhs).getValue();
            String vRhs = ((SexpString)rhs).getValue();
            
            // Unlike 'contains', this test is case-sensitive, so "Windows XP" with "xp" gives
            // TRUE. An empty rhs is always contained, so it gives FALSE.
            if (vLhs.indexOf(vRhs) != -1)
                return SexpBool.FALSE;
            else
                return SexpBool.TRUE;
        }
        
        throw new EvaluationException("'contains' needs two string parameters!");
    }
}
