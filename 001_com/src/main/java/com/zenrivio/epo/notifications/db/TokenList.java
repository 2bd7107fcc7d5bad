/*
 * Defines the placeholder tokens available for notification messages and maps them to columns and
 * localized labels. getTokenList returns the standard token set for a rule, getColumnForToken
 * finds a token's position in NotificationLog.PROPERTY_NAMES, and getTokenMap pairs each token
 * with its localized label in a map sorted by the language's collation.
 */
package com.zenrivio.epo.notifications.db;

import com.zenrivio.epo.notifications.util.Resource;

import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class TokenList {
	private final static Logger m_log = Logger.getLogger(TokenList.class);
	
	public static final String RULE_NAME_TOKEN = "NotificationRuleName";
	public static final String SITE_NODE_NAME_TOKEN = "SiteNodeName";
	public static final String BRANCH_NODE_PATH_TOKEN = "BranchNodePath";
	public static final String CONFIGURED_PRODUCT_FAMILIES_TOKEN = "ConfiguredProductFamilies";
	public static final String CONFIGURED_EVENT_CATEGORIES_TOKEN = "ConfiguredEventCategories";
	public static final String CONFIGURED_THREAT_NAME_TOKEN = "ConfiguredThreatName";
	public static final String FIRST_EVENT_TIME_TOKEN = "FirstEventTime";
	public static final String EVENT_IDS_TOKEN = "EventIDs";
	public static final String EVENT_DESC_TOKEN = "EventDescriptions";
	public static final String RECEIVED_NUM_COMPUTERS_TOKEN = "ReceivedNumComputers";
	public static final String RECEIVED_NUM_EVENTS_TOKEN = "ReceivedNumEvents";
	public static final String RECEIVED_PRODUCT_FAMILIES_TOKEN = "ReceivedProductFamilies";
	public static final String RECEIVED_EVENT_CATEGORIES_TOKEN = "ReceivedEventCategories";
	public static final String RECEIVED_THREAT_NAMES_TOKEN = "ReceivedThreatNames";
	public static final String SOURCE_COMPUTERS_TOKEN = "SourceComputers";
	public static final String AFFECTED_COMPUTER_IPS_TOKEN = "AffectedComputerIPs";
	public static final String AFFECTED_COMPUTER_NAMES_TOKEN = "AffectedComputerNames";
	public static final String AFFECTED_OBJECTS_TOKEN = "AffectedObjects";
	public static final String ADDITIONAL_INFO_TOKEN = "AdditionalInformation";
	public static final String NOTIFICATION_TIMESTAMP_TOKEN = "TimeNotificationSent";
	public static final String ENGINE_EVENT_ID_TOKEN = "EventID";
	
	/**
	 * The default token set holds 20 names; ENGINE_EVENT_ID_TOKEN is declared but not listed here,
	 * so neither getTokenList nor getTokenMap returns it.
	 */
	private static final String[] m_tokens = { 
			RULE_NAME_TOKEN,
			SITE_NODE_NAME_TOKEN,
			BRANCH_NODE_PATH_TOKEN,
			CONFIGURED_PRODUCT_FAMILIES_TOKEN,
			CONFIGURED_EVENT_CATEGORIES_TOKEN,
			CONFIGURED_THREAT_NAME_TOKEN,
			FIRST_EVENT_TIME_TOKEN,
			EVENT_IDS_TOKEN,
			EVENT_DESC_TOKEN,
			RECEIVED_NUM_COMPUTERS_TOKEN,
			RECEIVED_NUM_EVENTS_TOKEN,
			RECEIVED_PRODUCT_FAMILIES_TOKEN,
			RECEIVED_EVENT_CATEGORIES_TOKEN,
			RECEIVED_THREAT_NAMES_TOKEN,
			SOURCE_COMPUTERS_TOKEN,
			AFFECTED_COMPUTER_IPS_TOKEN,
			AFFECTED_COMPUTER_NAMES_TOKEN,
			AFFECTED_OBJECTS_TOKEN, ADDITIONAL_INFO_TOKEN,
			NOTIFICATION_TIMESTAMP_TOKEN };
	
	/**
	 * 
	 * @param rule --
	 *            the rule to get the tokens available for that rule
	 */
	public final static String[] getTokenList( AlertUserRule rule ) {
		// A null rule and a rule with threat text both get this shared array instance itself, not
		// a copy.
		if ( rule != null ) {
			if (rule.getThreatText() != null && rule.getThreatText().length() > 0) {
				return m_tokens;
			} else {
				// Without threat text the result is a new array with the same 20 entries in the
				// same order.
				Vector v = new Vector(Arrays.asList(m_tokens));
	
				return (String[]) v.toArray(new String[0]);
			}
		} else {
			return m_tokens;
		}
	}
	
	/**
	 * 
	 * @param token --
	 *            the token used
	 * @return the index of the token in the property names, or -1 if absent
	 */
	public final static int getColumnForToken(String token) {
		String[] names = NotificationLog.PROPERTY_NAMES;
		int index = 0;
	
		// This is a linear search by exact, case-sensitive match, and a null token throws
		// NullPointerException when PROPERTY_NAMES is non-empty; e.g. a token equal to the fourth
		// name returns 3.
		while (index < names.length && !token.equals(names[index])) {
			++index;
		}
	
		if (index == names.length) {
			index = -1;
		}
	
		return index;
	}
	
	public final static TreeMap getTokenMap( AlertUserRule rule,
			                                 String languageCode ) {
		// Keys are ordered by the collator for the given language code, so labels sort by that
		// language's rules rather than by char values.
		TreeMap retVal = new TreeMap( Collator
				.getInstance( new Locale( languageCode ) ) );
	
		String[] tokens = getTokenList( rule );
	
		for ( int ii = 0; ii < tokens.length; ++ii ) {
			m_log.debug( "Adding token: " + tokens[ii] + "   for language:"
					+ languageCode );
			// Keys are the localized labels found under the resource key tokenlist_ plus the
			// token, and values are the raw tokens; if two tokens share a label, the later token
			// replaces the earlier one.
			retVal.put( Resource.getString( "tokenlist_" + tokens[ii],
					languageCode ), tokens[ii] );
		}
	
		m_log.debug( "Returning: " + retVal );
	
		return retVal;
	}
}
