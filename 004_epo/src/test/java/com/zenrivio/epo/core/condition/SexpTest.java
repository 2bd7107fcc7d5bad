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

    /**
     * A condition as the pages write it is read back and evaluated on a host's properties; the
     * escaped string keeps its parenthesis and quote.
     */
    public void testSerializedCondition() throws Exception
    {
        Sexp cond = SexpSerializer.read("( and ( or ( eq OSType \"Windows\" ) ( startsWith Name \"a\\(b\\\"\" ) ) "
                                        + "( ipInRange IPAddress \"10.0.0.0\" \"192.168.255.255\" ) ( olderThan LastSeen 500 ) )");
        java.util.Map props = new java.util.HashMap();
        props.put("OSType", new SexpString("Linux"));
        props.put("Name", new SexpString("A(B\"c"));
        props.put("IPAddress", new SexpString("172.16.0.1"));
        props.put("LastSeen", new SexpLong(1000));
        assertSame(SexpBool.TRUE, cond.eval(context(props, 1501)));
        assertSame(SexpBool.FALSE, cond.eval(context(props, 1500)));

        props.put("IPAddress", new SexpString("192.169.0.1"));
        assertSame(SexpBool.FALSE, cond.eval(context(props, 1501)));

        assertEquals("or", ((SexpList) SexpSerializer.read("(or)")).type());
        String[] bad = { "( eq Name \"x\"", "( unknown a b )", "( eq a b ) c", "\"open" };
        for (int ii = 0; ii < bad.length; ++ii)
        {
            try
            {
                SexpSerializer.read(bad[ii]);
                fail("must not read: " + bad[ii]);
            }
            catch (SerializationException e)
            {
            }
        }
    }

    private static SexpList list(SexpList list, Sexp lhs, Sexp rhs)
    {
        list.addChild(lhs);
        list.addChild(rhs);
        return list;
    }

    private static EvalContext context(long now)
    {
        return context(new java.util.HashMap(), now);
    }

    private static EvalContext context(final java.util.Map props, final long now)
    {
        return new EvalContext()
        {
            public Sexp getPropertyValue(String name)
            {
                return (Sexp) props.get(name);
            }

            public long now()
            {
                return now;
            }
        };
    }
}
