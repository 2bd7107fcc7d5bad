package com.zenrivio.epo.core.condition;

/**
 * This class evaluates whether the lhs and the rhs differ: the opposite of 'eq'.
 */
public class SexpNotEquals extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "ne";

    public String type()
    {
        return TYPE;
    }

    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 2)
            throw new EvaluationException("'ne' needs exactly two parameters!");

        Sexp lhs = evalChild(0, ctx);
        Sexp rhs = evalChild(1, ctx);
        if (lhs != null && lhs.equals(rhs))
            return SexpBool.FALSE;
        return SexpBool.TRUE;
    }
}
