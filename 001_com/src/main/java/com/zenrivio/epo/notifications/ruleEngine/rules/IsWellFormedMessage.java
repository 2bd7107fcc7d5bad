package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Compares the values of a message with the expected values in its test
 * section and logs any mismatch.
 * 
 */
public class IsWellFormedMessage extends RuleBase {
    private static final Logger m_log = Logger.getLogger( IsWellFormedMessage.class );
    
	/** The section used to store the test values in/or the well formed section */
	public static String testSection = "TestResults";
	
	/**
	 * This function checks to see that all of the values associated with the 
	 * test result area match the actual results.  If for any reason the value
	 * is not what is expected it will issue a log message. 
	 * 
	 * @param mai the message that be be examined.
	 * @return boolean true if a missmatch occured.
	 */
	public boolean checkAll( MessageAdaptorInterface mai ) {
		boolean error = false;
		
		// The keys are expected as a Set of Map.Entry, with each entry's key a String.
		Iterator i = mai.getKeys().iterator();   
	    while (  i.hasNext() )
	    {
	        Map.Entry me  = (Map.Entry) i.next();
	        String key = (String) me.getKey();  
	        // The |= keeps checking after a mismatch, so every mismatch is logged.
	        error |= check( key, mai );
	    }
	    
	    return error;
	}
	
	/**
	 * This value compares the expected values to there actual values.
	 * 
	 * @param field the element to be compared.
	 * 
	 * @return boolean true if a missmatch occured.
	 */
	public boolean check( String field, MessageAdaptorInterface mai ) {
		// For example, field "EventID" with test section "*.TestResults" reads
		// "*.TestResults.EventID".
		String errorField = mai.getTestSection() + "." + field; 
		String expectedValue = (String) mai.getValue( errorField );
		
		boolean error = false;
		
		// Fields with no expected value, or an empty one, are not compared.
		if( expectedValue != null && !expectedValue.equals( "" ) ) {
			String actualValue = (String) mai.getValue( field );
			if( actualValue == null ) {
				m_log.debug( "Tested value was not found: " + errorField + "=" + expectedValue );
				m_log.debug( mai );
				error = true;
				
			} else if( !actualValue.equals( expectedValue ) ) {
				m_log.debug( "Tested values do not match " + errorField + "=" + expectedValue );
				m_log.debug(     "                           " + field + "=" + actualValue );
				m_log.debug( mai );
				error = true;
			}
		}
		return error;
	}

    /**
     * When debug logging is enabled, checks the message against its expected
     * test values and then runs the true rules.
     * 
     * @param mai the object to be examined.
     * 
     * @return Always true.
     */
    public boolean evaluate(MessageAdaptorInterface mai, Hashtable closeables) {
    	//if debug is off then do nothing
    	if( m_log.isDebugEnabled() ) {
	    	// With debug logging off, neither the check nor the true rules run, and the rule still
	    	// returns true.
	    	try {
	    		if( checkAll( mai ) ) {
	    			m_log.debug( "Event follows:\n" + mai );
	    			m_log.debug( "==================" );
	    		}
		    	// Exceptions from the true rules are caught below and only logged at debug, so
		    	// they never reach the caller.
		    	doTrueRules(mai, closeables);	    		
	    	}catch( Exception ex ) {
	    		try {
	    			m_log.debug( "Error while checking message: \n" + mai, ex );
	    		} catch( Exception ex2 ) {
	    			m_log.debug( "Exception while logging message exception", ex2 );	    			
	    		}
	    	}
    	}
        return true;
    }
}
