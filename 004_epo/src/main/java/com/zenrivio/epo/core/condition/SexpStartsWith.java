package com.zenrivio.epo.core.condition;

/**
 * This class evaluates whether or not the lhs starts with the rhs.
 */
public class SexpStartsWith extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "startsWith";

    public String type()
    {
        return TYPE;
    }

    /**
     * Needs exactly two string children; letter case is not significant.
     */
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 2)
            throw new EvaluationException("'startsWith' needs exactly two parameters!");

        Sexp lhs = evalChild(0, ctx);
        Sexp rhs = evalChild(1, ctx);
        if ((lhs instanceof SexpString) &&
            (rhs instanceof SexpString))
        {
            String vLhs = ((SexpString)lhs).getValue();
            String vRhs = ((SexpString)rhs).getValue();
            if (vLhs.toLowerCase().startsWith(vRhs.toLowerCase()))
                return SexpBool.TRUE;
            else
                return SexpBool.FALSE;
        }
        throw new EvaluationException("'startsWith' needs two string parameters!");
    }
}
