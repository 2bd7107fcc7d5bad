/*
 * Runs an ActionBean's validate method over every combination of test parameter values and checks
 * each outcome. Parameters are registered with addParameter, each with good values, bad values and
 * a required flag. doTests then recurses over them, building one request per combination. validate
 * is expected to return null exactly when every value used was good and no required parameter was
 * left out. The first mismatch ends the run with an exception listing that request's parameters.
 */
package com.zenrivio.epo.compliance.ui.unittests.util;

import com.zenrivio.epo.common.ui.util.MockRequest;
import com.zenrivio.epo.core.ui.ActionBean;

import java.util.Enumeration;

/**
 * Utility class for test input parameters and the "goodness" of the 
 * parameter's value.
 * <p>
 * This utility is used for testing parameter input.
 * The basic idea is that parameter "keys" can be added, along with a list
 * of "good" values and "bad" values.  The utility will go through all 
 * possible permutations from the parameters and then send the resulting 
 * request to a supplied ActionBean object.  The ActionBeans validate() method
 * is expected to return null.  If any parameter + value combination causes 
 * any other return value, an error will be thrown.  Conversely, if any 
 * parameter + value combination does not cause an error return value then an
 * error is thrown.
 */
public class ParamUtil
{
    /**
     * Hidden, so every instance has a bean and a parameter array.
     */
    private ParamUtil() {}

    /**
     * Constructor.
     * 
     * @param action ActionBean to test with.
     * @param numArgs The number of arguments that the bean expects.
     */
    public ParamUtil( ActionBean action, int numArgs ) throws Exception
    {
        if( action != null )
        {
			m_actionBean = action;
        }
        else
        {
			throw( new Exception( "Null ActionBean passed to ParamUtil constructor." ) );
        }
        
        // Exactly numArgs addParameter calls must follow before doTests: one more overflows the
        // array, and one fewer leaves a null slot that loop dereferences.
        m_count = numArgs;
        
        // there is no reason to throw an error,
        // we assume the caller knows what he/she is doing.
        
        m_paramSet = new ParamSet[numArgs];
    }
    
    

    /**
     * Adds a key and value to check against.
     * 
     * @param key The string id of the key.
     * @param isReq Whether this key is required (true) or optional (false).
     * @param goodValues The strings of values that should be acceptable 
     *        for this key.
     * @param badValues The strings of values that should not be 
     *        acceptable for this key.
     */
    public void addParameter( String key, 
                              boolean isReq, 
                              String[] goodValues, 
                              String[] badValues ) throws Exception
    {
        if( key == null || key.length() < 1 )
        {
            throw new Exception( "Invalid key used in addParameter" );
        }
        
        // Parameters are stored in call order, which is the order loop nests them in.
        m_paramSet[m_index] = 
            new ParamSet( key, isReq, goodValues, badValues);
        m_index++;
    }

    /**
     * One registered parameter: its request key, whether it is required, and the good and bad
     * values to try; either value array may be null to skip that branch.
     */
    class ParamSet
    {
        public ParamSet( String key,
                         boolean isReq, 
                         String[] goodValues, 
                         String[] badValues )
        {
            m_key = key;
            m_isReq = isReq;
            m_goodValues = goodValues;
            m_badValues = badValues; 
        }
        
        public String m_key = null;
        public boolean m_isReq = true;
        public String[] m_goodValues = null;
        public String[] m_badValues = null;
    }
    
    /**
     * Performs all the tests.
     * <p>
     * The request is loaded with parameters and all possible permutations are
     * tested for the expected return from the ActionBeans validate method.
     * The ActionBeans validate method is expected to return null only for
     * good combinations.
     * If any permutation gives an unexpected result, an Exception
     * is thrown.
     */
    public void doTests() throws Exception
    {
        MockRequest request = new MockRequest();

        // Starts at the first parameter with an empty request and an expectation of success, which
        // bad values or missing required parameters then turn into an expected failure.
        loop( 0, request, true );
    }
    	
    
    /**
     * Each level branches once per good value, once per bad value and once with the parameter
     * absent, so validate is called once for each product of (good + bad + 1) over all parameters.
     * Example: two parameters using m_goodOneBasedIndex and m_badOneBasedIndex give (2 + 8 + 1)
     * squared, or 121 calls.
     */
    protected void loop( int symbolIndex, 
                         MockRequest request, 
                         boolean lastWasGood ) throws Exception
    {
        
        if( symbolIndex < m_paramSet.length )
        {
            // add each good number
            if( m_paramSet[symbolIndex].m_goodValues != null )
            {
                for( int i=0; i < m_paramSet[symbolIndex].m_goodValues.length; i++)
                {
                    MockRequest good = new MockRequest( request );
                    good.setParameter( 
                        m_paramSet[symbolIndex].m_key, 
                        m_paramSet[symbolIndex].m_goodValues[i] );
    
                    // A good value keeps the expectation inherited from earlier parameters.
                    loop( symbolIndex + 1, good, lastWasGood );
                }
            }
            
            // add each bad number
            if( m_paramSet[symbolIndex].m_badValues != null )
            {
                for( int i=0; i < m_paramSet[symbolIndex].m_badValues.length; i++)
                {
                    MockRequest bad = new MockRequest( request );
                    bad.setParameter( 
                        m_paramSet[symbolIndex].m_key, 
                        m_paramSet[symbolIndex].m_badValues[i] );
    
                    // Any bad value makes the whole combination expected to fail, whatever the
                    // other parameters hold.
                    loop( symbolIndex + 1, bad, false );
                }
            }
            
            // don't supply any number to require exeptioning

            MockRequest none = new MockRequest( request );

            // Leaving out a required parameter forces an expected failure, while leaving out an
            // optional one keeps the inherited expectation.
            loop( symbolIndex + 1, none, (m_paramSet[symbolIndex].m_isReq)?false:lastWasGood );
        }
        else
        {
            // try the test
            unitTest( request, lastWasGood );
        }
    }
    
    /**
     * Compares validate's result with the expectation; an exception from validate counts as a
     * non-null result, so it passes only when failure was expected.
     */
    protected void unitTest( MockRequest request, boolean lastWasGood ) 
        throws Exception
    {
        boolean rc = false;
        
        try {
            // Returns null if there is no error.
            rc = (m_actionBean.validate( request ) == null );
        } catch( Exception e ) { }

        if( lastWasGood != rc )
        {
            // The message lists every key and value of the failing request together with the
            // expected outcome.
            throw( new Exception( printRequestParams( request, lastWasGood ) ) );
        }
    }

    private String printRequestParams( MockRequest request, boolean lastWasGood )
    {
        StringBuffer msg = new StringBuffer();

        Enumeration paramNames = request.getParameterNames();

        while( paramNames.hasMoreElements() )
        {
            String key = (String) paramNames.nextElement();
            String value = request.getParameter(key);

            // Writes one line per parameter, for example "key:one  value:5    Should pass:true".
            msg.append( "key:" ).append(key).append( "  value:" ).append( value ).
                append( "    Should pass:" ).append( (lastWasGood) ? "true" : "false" ).append("\n");
        }

        return( msg.toString() );
    }
    
    ActionBean m_actionBean = null;
    ParamSet[] m_paramSet = null;
    int m_count=0;
    int m_index=0;

    /**
     * Value sets for index parameters: one-based sets treat "0" as bad and zero-based sets treat
     * it as good. The OptionalParam bad sets leave out the empty string, which the required sets
     * count as bad. The Condensed sets merge several bad characters into one value so there are
     * fewer combinations.
     */
    public static final String[] m_goodOneBasedIndex = { "1", "69325" };
    public static final String[] m_badOneBasedIndex = { "", "-1", "0", "2.5", "a", "foobar78", "@8", "%7" };
    public static final String[] m_goodZeroBasedIndex = { "0", "1", "69325" };
    public static final String[] m_badZeroBasedIndex = { "", "-1", "2.5", "a", "foobar78", "@8", "%7" };
    public static final String[] m_goodOneBasedIndexOptionalParam = { "1", "69325" };
    public static final String[] m_badOneBasedIndexOptionalParam = { "-1", "0", "2.5", "a", "foobar78", "@8", "%7" };
    public static final String[] m_badOneBasedIndexOptionalParamCondensed = { "-1", "0", "2.5", "a", "foo@bar%78" };
    public static final String[] m_goodZeroBasedIndexOptionalParam = { "0", "1", "69325" };
    public static final String[] m_badZeroBasedIndexOptionalParam = { "-1", "2.5", "a", "foobar78", "@8", "%7" };
    public static final String[] m_badZeroBasedIndexOptionalParamCondensed = { "-1", "2.5", "a", "foo@bar%78" };
    
}
