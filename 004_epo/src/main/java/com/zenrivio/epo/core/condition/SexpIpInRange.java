/*
 * Condition node with three children that yields TRUE when the first IP lies between the second
 * and third, inclusive. All three children are evaluated and must be strings. Each string is
 * converted to an int by IPUtil.convert and compared numerically, so an address equal to either
 * bound counts as inside. When the lower bound exceeds the upper, nothing can match and the result
 * is FALSE. A conversion failure is rethrown as an EvaluationException that carries the original
 * cause.
 */
package com.zenrivio.epo.core.condition;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.common.util.IPUtil;

/**
 * This class evaluates to true if the first ip
 * is in between the second and third ips.  Otherwise
 * it is false.
 */
public class SexpIpInRange extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "ipInRange";
    
    public String type()
    {
        return TYPE;
    }
    
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 3)
            throw new EvaluationException("'ipInRange' needs exactly three parameters!");
        
        Sexp ip = evalChild(0, ctx);
        Sexp left = evalChild(1, ctx);
        Sexp right = evalChild(2, ctx);
        
        if ((ip instanceof SexpString) &&
            (left instanceof SexpString) &&
            (right instanceof SexpString))
        {
            try
            {
                int nIP = IPUtil.convert (((SexpString)ip).getValue());
                int nLeft = IPUtil.convert (((SexpString)left).getValue());
                int nRight = IPUtil.convert (((SexpString)right).getValue());

                if ((nIP >= nLeft) && (nIP <= nRight))
                {
                    return SexpBool.TRUE;
                } else
                {
                    return SexpBool.FALSE;
                }                
            } catch (IPFormatException ipfe)
            {
                throw new EvaluationException("Invalid IP address supplied to ipInRangs", ipfe);
            }
        }

        throw new EvaluationException("'ipInRange' needs three string parameters!");
    }
}
