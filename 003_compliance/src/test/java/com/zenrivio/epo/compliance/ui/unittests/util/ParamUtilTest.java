package com.zenrivio.epo.compliance.ui.unittests.util;

import junit.framework.TestCase;

/**
 * Tests ParamUtil with SimpleActionBean, whose validate counts each request it accepts (good)
 * and rejects (bad) here. The bean wants "one" and "two" as numbers greater than 0 and takes an
 * "optional" one that must be such a number when given.
 */
public class ParamUtilTest extends TestCase
{
    public ParamUtilTest( String name )
    {
        super( name );
    }

    private static int m_good = 0;
    private static int m_bad = 0;

    /**
     * Called by SimpleActionBean when it accepts a request.
     */
    static void addGood()
    {
        m_good++;
    }

    /**
     * Called by SimpleActionBean when it rejects a request.
     */
    static void addBad()
    {
        m_bad++;
    }

    public void setUp()
    {
        m_good = 0;
        m_bad = 0;
    }

    private ParamUtil makeParamUtil() throws Exception
    {
        ParamUtil pu = new ParamUtil( new SimpleActionBean(), 3 );
        pu.addParameter( "one", true, ParamUtil.m_goodOneBasedIndex, ParamUtil.m_badOneBasedIndex );
        pu.addParameter( "two", true, ParamUtil.m_goodOneBasedIndex, ParamUtil.m_badOneBasedIndex );
        pu.addParameter( "optional", false, ParamUtil.m_goodOneBasedIndexOptionalParam,
                         ParamUtil.m_badOneBasedIndexOptionalParam );
        return pu;
    }

    /**
     * Every combination of values gets the answer ParamUtil expects: only good values for
     * "one" and "two", and a good or no value for "optional", pass.
     */
    public void testAllCombinations() throws Exception
    {
        makeParamUtil().doTests();

        // one and two: 2 good of 11 choices each (2 good, 8 bad, none); optional: 3 of 10.
        assertEquals( 2 * 2 * 3, m_good );
        assertEquals( 11 * 11 * 10 - 2 * 2 * 3, m_bad );
    }

    /**
     * A value the bean accepts but the parameter set calls bad is reported with an exception.
     */
    public void testWrongExpectationFails() throws Exception
    {
        ParamUtil pu = new ParamUtil( new SimpleActionBean(), 2 );
        pu.addParameter( "one", true, new String[] { "1" }, new String[] { "2" } );
        pu.addParameter( "two", true, new String[] { "1" }, null );
        try
        {
            pu.doTests();
            fail( "ParamUtil did not report the accepted \"bad\" value 2." );
        }
        catch ( Exception e )
        {
            assertTrue( e.getMessage().indexOf( "key:one  value:2" ) != -1 );
        }
    }
}
