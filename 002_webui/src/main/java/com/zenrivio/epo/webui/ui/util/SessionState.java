package com.zenrivio.epo.webui.ui.util;

import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.webui.util.Resource;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Session-scoped helpers for the tabs and for localized display text.
 */
public class SessionState {
	
	private static final Logger m_log = Logger.getLogger(SessionState.class);

	public static final String SESSION_TABS = "tabController";

	public static final String EPO_TITLE_AND_VERSION = "sessionstate_epo_title_and_version";
	
	public static final String EPO_POLICY_ENFORCE_YES = "__EPO_ENFORCE_YES__";
	public static final String EPO_POLICY_ENFORCE_NO = 	"__EPO_ENFORCE_NO__";


	/**
	 * This will get the reference to the current TABS for this session.
	 * @param req - HttpServletRequest Reference
	 * @return - Tabs Reference
	 */
	public static final Tabs getTabs(HttpServletRequest req)
	{
		// One Tabs instance is kept per HTTP session and shared by all of that session's requests;
		// getSession() creates a session if there is none.
		Tabs tabs = (Tabs)req.getSession().getAttribute(SESSION_TABS);

		if (tabs == null){
			m_log.debug("Creating new tabs...");
			// The language is fixed when Tabs is built. Its labels stay in that language until
			// clearTabs removes it and the next getTabs builds a new one.
			tabs = new Tabs(UserUtil.getLanguageForUser(req));
			req.getSession().setAttribute(SESSION_TABS, tabs);
		}else{
			m_log.debug("Using old tabs...");
		}

		return tabs;
	}

	public static void clearTabs(HttpServletRequest req)
	{
		m_log.debug("Clearing tabs!");
		req.getSession().removeAttribute(SESSION_TABS);
	}

	/**
	 * Get a string that contains message plus inheritance count.
	 * @param inherit_count
	 * @param lang
	 * @return String with inheritance count.
	 */
	public static String getBrokenInheritanceText(int inherit_count,String lang) {
		// A negative count matches none of the branches and returns this empty string.
		String result = "";

		// Display inheritance count text in the Policy Column
		if (inherit_count == 0) {
			result = Resource.getString("po_assignment_allinherit", lang);
		}
		if (inherit_count == 1) {
			result = Resource.getString("po_assignment_onebroken", lang);
		}
		if (inherit_count > 1) {
			Integer int_to = new Integer(inherit_count);
			// For example, a count of 3 gives the po_assignment_nbroken text with "3" filled in.
			result = Resource.formatString("po_assignment_nbroken",
					new String[] { int_to.toString() });
		}

		return result;
	}

	/**
	 * Resolves the Node Type based on NODE-TYPE as one string.
	 *
	 * @param type -- The Node type to find the string name of.
	 * @param lang -- The Language to use if resolving from resource.
	 * @return -- The string representation of the node type.
	 */
	public static String getNodeTypeName(int type,String lang)
	{
		String typeString = "";

		// Types 3 and 5 both get the group label. Any unlisted value, including 0 (DrillDownNode's
		// default type), gets the unknown label.
		switch (type) {
			case 4 :
				typeString = Resource.getString("nodetype_directory" ,lang);
				break;
			case 1 :
				typeString = Resource.getString("nodetype_computer" ,lang);
				break;
			case 5 :
			case 3 :
				typeString = Resource.getString("nodetype_group" ,lang);
				break;
			case 7 : 
				typeString = Resource.getString("nodetype_globalroot" ,lang);
				break;
			case 6 :
				typeString = Resource.getString("nodetype_site" ,lang);
				break;
			default :
				typeString = Resource.getString("nodetype_unknown" ,lang);
				break;
		}

		return typeString;
	}

	/**
	 * Filters a string making it more user friendly.
     *
	 * @param str - String to be filtered.
	 * @param lang -- The Language to use when resolving the filtered version.
	 * @return - A new String that has been filtered.
	 */
	public static String filterEnforcePolicyValues(String str,String lang) {

		// str must not be null. Any value other than the two marker strings is returned unchanged.
		String result = str;

		if (result.equals(EPO_POLICY_ENFORCE_YES)){
			result = Resource.getString("po_assignment_enforce_yes", lang);
		}

		if (result.equals(EPO_POLICY_ENFORCE_NO)){
			result = Resource.getString("po_assignment_enforce_no", lang);
		}

		return result;
	}
}
