/*
 * Condition node with three children that inverts the inclusive range test: it yields FALSE when
 * the first IP, converted by IPUtil.convert, lies between the second and third, and TRUE
 * otherwise. An address equal to either bound is inside and so gives FALSE. A reversed range, with
 * the lower bound above the upper, contains nothing, so every address gives TRUE. Non-string
 * operands throw, and a conversion failure is wrapped with its cause.
 */
package com.zenrivio.epo.core.condition;

import com.zenrivio.epo.common.util.IPFormatException;
import com.zenrivio.epo.common.util.IPUtil;

/**
 * This class evaluates to true if the first ip
 * is NOT in between the second and third ips.  Otherwise
 * it is false.
 */
public class SexpIpNotInRange extends SexpList
{
    /** The serialized name of this class */
    public static final String TYPE = "ipNotInRange";
    
    public String type()
    {
        return TYPE;
    }
    
    public Sexp eval(EvalContext ctx) throws EvaluationException
    {
        if (m_children.size() != 3)
            throw new EvaluationException("'ipNotInRange' needs exactly three parameters!");
        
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
                    return SexpBool.FALSE;
                } else
                {
                    return SexpBool.TRUE;
                }                
            } catch (IPFormatException ipfe)
            {
                throw new EvaluationException("Invalid IP address supplied to ipInRangs", ipfe);
            }
        }

        throw new EvaluationException("'ipNotInRange' needs three string parameters!");
    }
}
