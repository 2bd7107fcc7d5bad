package com.zenrivio.epo.core.condition;

import junit.framework.TestCase;

/**
 * Evaluates condition trees against an EvalContext, the way responses and searches use them.
 */
public class SexpTest extends TestCase
{
    public SexpTest(String name)
    {
        super(name);
    }

    /**
     * ( and ( eq 5 5 ) ( newerThan 1000 500 ) ) holds up to now = 1500 and fails after it.
     */
    public void testAndOfEqualsAndNewerThan() throws Exception
    {
        SexpAnd and = new SexpAnd();
        and.addChild(list(new SexpEquals(), new SexpLong(5), new SexpLong(5)));
        and.addChild(list(new SexpNewerThan(), new SexpLong(1000), new SexpLong(500)));

        assertSame(SexpBool.TRUE, and.eval(context(1500)));
        assertSame(SexpBool.FALSE, and.eval(context(1501)));

        StringBuffer buff = new StringBuffer();
        and.write(buff);
        assertEquals("( and ( eq 5 5 ) ( newerThan 1000 500 ) )", buff.toString());
    }

    /**
     * 'and' stops at the first FALSE, rejects a non-boolean before it, and needs two children.
     */
    public void testAndRules() throws Exception
    {
        SexpAnd and = new SexpAnd();
        and.addChild(SexpBool.FALSE);
        and.addChild(new SexpLong(1));
        assertSame(SexpBool.FALSE, and.eval(context(0)));

        and.addFirstChild(new SexpLong(1));
        try
        {
            and.eval(context(0));
            fail("a non-boolean before any FALSE must throw");
        }
        catch (EvaluationException e)
        {
        }

        SexpAnd single = new SexpAnd();
        single.addChild(SexpBool.TRUE);
        try
        {
            single.eval(context(0));
            fail("'and' of one child must throw");
        }
        catch (EvaluationException e)
        {
        }
    }

    /**
     * 'eq' of a long and a value that is not a long is false; 'newerThan' needs two longs.
     */
    public void testTypeRules() throws Exception
    {
        assertSame(SexpBool.FALSE, list(new SexpEquals(), new SexpLong(1), SexpBool.TRUE).eval(context(0)));
        try
        {
            list(new SexpNewerThan(), new SexpLong(1), SexpBool.TRUE).eval(context(0));
            fail("'newerThan' of a boolean must throw");
        }
        catch (EvaluationException e)
        {
        }
    }

    private static SexpList list(SexpList list, Sexp lhs, Sexp rhs)
    {
        list.addChild(lhs);
        list.addChild(rhs);
        return list;
    }

    private static EvalContext context(final long now)
    {
        return new EvalContext()
        {
            public Sexp getPropertyValue(String name)
            {
                return null;
            }

            public long now()
            {
                return now;
            }
        };
    }
}
