/*
 * Condition node with two children that yields TRUE when the first string ends with the second,
 * ignoring case. For example, "host.Example.COM" ends with ".com". Both children are evaluated
 * first. A non-string or null operand throws, and an empty suffix always matches.
 */
package com.zenrivio.epo.core.condition;

/**
 * This class evaluates whether or not the lhs ends with the rhs.
 */
public class SexpEndsWith extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "endsWith";
    
    public String type()
    {
        return TYPE;
    }
    
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 2)
            throw new EvaluationException("'endsWith' needs exactly two parameters!");
        
        Sexp lhs = evalChild(0, ctx);
        Sexp rhs = evalChild(1, ctx);
        
        if ((lhs instanceof SexpString) &&
            (rhs instanceof SexpString))
        {
            String vLhs = ((SexpString)lhs).getValue();
            String vRhs = ((SexpString)rhs).getValue();
            
            if (vLhs.toLowerCase().endsWith(vRhs.toLowerCase()))
                return SexpBool.TRUE;
            else
                return SexpBool.FALSE;
        }
        
        throw new EvaluationException("'endsWith' needs two string parameters!");
    }
}
