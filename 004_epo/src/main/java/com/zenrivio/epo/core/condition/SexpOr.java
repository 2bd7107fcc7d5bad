package com.zenrivio.epo.core.condition;

/**
 * This class is a set of two or more conditions ored together.
 */
public class SexpOr extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "or";

    public String type()
    {
        return TYPE;
    }

    /**
     * Needs at least two children. Children are evaluated left to right, and evaluation stops at
     * the first TRUE.
     */
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() < 2)
            throw new EvaluationException("'or' needs at least two parameters!");

        for (int ii =0; ii < m_children.size(); ++ii)
        {
            Sexp result = evalChild(ii, ctx);
            if (! (result instanceof SexpBool) )
            {
                throw new EvaluationException("'or' got non-boolean parameter:" + result);
            }
            if (SexpBool.TRUE.equals(result))
            {
                return SexpBool.TRUE;
            }
        }
        return SexpBool.FALSE;
    }
}
