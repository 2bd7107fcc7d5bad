package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This class is a rule for handling Desktop Firewall events. The following
 * events are marked as handled and forwarded:
 * 
 * 1. Events with a ProductName field of "PGP". Their EventID is kept intact.
 * 
 * 2. Events with a ProductName field of "DesktopFirewall". An EventID within
 * [0-100] is remapped to the pseudo event id (default is 1), which can be set
 * with the setFirewallPsuedoEventId method. An EventID within [30000-33000] is
 * remapped to 30000. Other EventIDs are kept intact.
 * 
 * Any other event goes through the false rules (marked as not handled).
 */
public class HandleDesktopFireWall extends RuleBase {

    private static final Logger m_log = Logger.getLogger( HandleDesktopFireWall.class );
    
    /**
     * Static, so the setter changes the pseudo id for every instance of this rule.
     */
    private static int m_psuedoEventId = 1;

    public static void setFirewallPsuedoEventId( final int newID ) {
	m_psuedoEventId = newID;
    }

    final static String PRODUCT_NAME_DTFW7500 = "PGP";

    final static String PRODUCT_NAME_DTFW8000 = "DesktopFirewall";

    final static String PRODUCT_NAME_TAG = "ProductName";

    final static String PRODUCT_EVENT_ID_TAG = "EventID";

    public boolean evaluate(MessageAdaptorInterface mai, Hashtable closeables) {

	boolean rc = false;

	try {
	    String productName = (String) mai.getValue(PRODUCT_NAME_TAG);
	    m_log.debug("Product name found was: " + productName );

	    if (productName != null) {
		if (productName.equals(PRODUCT_NAME_DTFW8000)) {
		    rc = true;
		    m_log.debug("Handle as DTFW Version 8 ");
		    String strId = (String) mai.getValue(PRODUCT_EVENT_ID_TAG);
		    // -1 stands for a missing EventID. It lies outside both ranges, so the value is left
		    // unchanged.
		    int eventId = -1;

		    // A non-numeric EventID throws NumberFormatException. It is caught below, so the event
		    // takes the false rules even though the product matched.
		    if (strId != null) {
			// special case, this is desktop firewall
			eventId = Integer.parseInt(strId);
		    }

		    m_log.debug("EventID is " + eventId);
		    // Both ranges are inclusive. For example, 57 becomes the pseudo id (default 1), 31500
		    // becomes 30000, and 200 is kept.
		    if (eventId >= 0 && eventId <= 100) {
			m_log.debug("Set EventID to EventID:" + m_psuedoEventId);
			mai.setValue(PRODUCT_EVENT_ID_TAG, Integer.toString(m_psuedoEventId));
		    } else if (eventId >= 30000 && eventId <= 33000) {
			m_log.debug("Set EventID to EventID:30000");
			mai.setValue(PRODUCT_EVENT_ID_TAG, Integer.toString(30000));
		    }
		    m_log.debug("Retrieved EventID is " + mai.getValue(PRODUCT_EVENT_ID_TAG));
		} else if (productName.equals(PRODUCT_NAME_DTFW7500)) {
		    m_log.debug("Handle as DTFW Version 7.5 ");
		    rc = true;
		} else
		    rc = false;
	    } else
		rc = false;

	} catch (Exception ex) {
	    m_log.error("", ex );
	    rc = false;
	}

	// The follow-up rules run outside the try, so their exceptions reach the caller.
	if (rc) {
	    m_log.debug("Call true rules");
	    doTrueRules(mai, closeables);
	} else {
	    m_log.debug("Call false rules");
	    doFalseRules(mai, closeables);
	}
	return rc;

    }
}
