/*
 * Condition node with two children that yields TRUE when the first string contains the second,
 * ignoring case, and FALSE otherwise. For example, "WinXP-Pro" contains "xp". Both children are
 * evaluated before their types are checked. A non-string or null operand throws, and an empty
 * second string always matches because indexOf returns 0.
 */
package com.zenrivio.epo.core.condition;

/**
 * This class evaluates whether or not the lhs contains the
 * rhs.
 */
public class SexpContains extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "contains";
    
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
            
            if (vLhs.toLowerCase().indexOf(vRhs.toLowerCase()) != -1)
                return SexpBool.TRUE;
            else
                return SexpBool.FALSE;
        }
        
        throw new EvaluationException("'contains' needs two string parameters!");
    }
}
