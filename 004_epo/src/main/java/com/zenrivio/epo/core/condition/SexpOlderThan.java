package com.zenrivio.epo.core.condition;

/**
 * This class evaluates whether or not the specified date is older than the specified age: the opposite of 'newerThan'.
 */
public class SexpOlderThan extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "olderThan";

    public String type()
    {
        return TYPE;
    }

    /**
     * TRUE once now is after lhs + rhs, in milliseconds.
     */
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 2)
            throw new EvaluationException("'olderThan' needs exactly two parameters!");

        Sexp lhs = evalChild(0, ctx);
        Sexp rhs = evalChild(1, ctx);
        if ((lhs instanceof SexpLong) &&
            (rhs instanceof SexpLong))
        {
            long vLhs = ((SexpLong)lhs).getValue();
            long vRhs = ((SexpLong)rhs).getValue();
            if (ctx.now() > (vLhs + vRhs))
                return SexpBool.TRUE;
            else
                return SexpBool.FALSE;
        }
        throw new EvaluationException("'olderThan' needs two long parameters!");
    }
}
