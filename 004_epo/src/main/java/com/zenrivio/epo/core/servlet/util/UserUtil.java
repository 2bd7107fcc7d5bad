/*
 * Keeps the logged-in EpoUser in the HTTP session and answers questions about it: embedded mode,
 * whether the login is still live, last activity time and language. saveEpoUser builds the user's
 * state from request parameters and replaces any earlier session attribute. Every reader goes
 * through getEpoUser, which falls back to EpoUser's internal session map, keyed by the SESSIONID
 * request parameter, when the session has no user. isUserAuthenticated both checks and refreshes
 * the last-communication time, so each successful check extends the timeout window.
 */
package com.zenrivio.epo.core.servlet.util;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.util.LocaleName;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class is used to set the end user data like Locale information and other information in the session.
 * It also has the code that can be used by the later code to obtain information about the user.
 *
 */
public class UserUtil {

    /** Logging mechanism... */
    private static final Logger m_log = Logger.getLogger(UserUtil.class);
    /** This is the name of the parameter that will have the unique session ID. */
    public static final String SESSION_ID_PARAM = "SESSIONID";
    /** The EpoUser that we can access from the user session. */
    public static final String USER_CREDENTIALS = "userCredentials";
    /** A reference to the locale parameter, look in the request for this
     *  name to map to the users Locale object. */
    public static final String PARAM_LOCALE = "LanguageId";
    /** Constants used to calculate if the application is running in embedded mode */
    public static final String EMBEDDED_FLAG_NAME = "All_for_one";
    /**
     * Matched exactly and case-sensitively against the EMBEDDED_FLAG_NAME request parameter in
     * saveEpoUser.
     */
    public static final String EMBEDDED_FLAG_VALUE = "One_for_all";
    /** The number of milleseconds that this user is allowed to be inactive before being logged out. */
    public static final long USER_TIMEOUT_PERIOD_IN_MILLIS = (1000*60*60*24);

    /**
     * Return flag indicating whether epo is in embedded mode
     * @param request Current HttpServletRequest
     * @return Boolean indicating whether the request is in embedded mode
     * @see EpoUser
     */
    public static boolean isEmbedded (HttpServletRequest request) {
        // The user may come from the session or, failing that, from the internal session map via
        // the SESSIONID parameter.
        EpoUser user = getEpoUser (request);

        if (user != null) {
            return user.getEmbedded();
        }

        // No user means not embedded.
        return false;
    }

    /**
     * Determines if the user is authenticated
     * @param request Current HttpServletRequest
     * @return Boolean indicating whether the user is authenticated
     */
    public static boolean isUserAuthenticated (HttpServletRequest request) {
        EpoUser user = getEpoUser (request);
        if (user != null) {
            long currentTime = System.currentTimeMillis();
            // Embedded users never expire; others stay valid while now is strictly before lastComm
            // plus 24 hours. With lastComm 1,000, a check at 86,400,999 passes and one at
            // 86,401,000 fails.
            if (user.getEmbedded() || currentTime < (user.getLastComm() + USER_TIMEOUT_PERIOD_IN_MILLIS)) {
                // This is a sliding timeout: each passing check moves the deadline forward, and
                // the change is made on the object that getEpoUser returned.
                user.setLastComm(currentTime);
                return true;
            }
        }

        // An expired user is not removed from the session here; it just keeps failing this check.
        return false;
    }

    /**
     * This is called after an EpoUser object is successfully retrieved from the database. This method will take the user's
    * locale (if chosen) and store that in the EpoUser object. After this, it will store the EpoUser object in the session
    * under a name (which is the top level constant in this class).
    * This method also sets the embedded flag for the user from the request parameter.
    *
     * @param user an EpoUser object that is to be saved in the session.
     * @param request the servlet request object (for retrieving the locale)
    */
    public static void saveEpoUser(EpoUser user, HttpServletRequest request) {
        boolean embed = false;
        String value;

        // This is null when the request has no LanguageId parameter, and it is passed on
        // unchecked.
        String localeID = request.getParameter(PARAM_LOCALE);

        String lang = LocaleName.getLanguageForId(localeID);
        m_log.debug("Setting user locale to: " + localeID + ", " + lang);

        // Whatever LocaleName returns is stored, so a later getLanguageForUser returns this value.
        user.setLanguageId(lang);
        value = request.getParameter(EMBEDDED_FLAG_NAME);
        // Anything other than an exact match, including a missing parameter, leaves embed false,
        // so each save sets the flag from this request alone.
        if (value != null && value.length() > 0) {
            if (value.compareTo(EMBEDDED_FLAG_VALUE) == 0) {
                embed = true;
            }
        }
        user.setEmbedded(embed);
        // Starts the timeout clock that isUserAuthenticated checks.
        user.setLastComm(System.currentTimeMillis());

        /* Remove any existing user object from the session to avoid possibility
        of a cached object being used. */
        clearEpoUser (request);
        /**
         * Add the user credentials to the session.
         */
        request.getSession().setAttribute(UserUtil.USER_CREDENTIALS, user);
    }
    /**
     * Clear the user's EpoUser object from the session. This routine should be called when EpoUser fields are
     * changed and these changes are being saved to the database to ensure that any EpoUser objects in the session
     * are refreshed with the database contents next time they are referenced.
     */
    public static void clearEpoUser(HttpServletRequest request) {
        // getSession() creates a session if none exists, so this call always has a session to act
        // on.
        request.getSession().removeAttribute(USER_CREDENTIALS);
    }
    /**
     * Return the time of the last communication in milliseconds
     *
     */
    public static Long getLastComm(HttpServletRequest request) {
        EpoUser user = getEpoUser (request);
        if (user != null) {
            // Boxed so that null can mean no user, which is distinct from a time of zero.
            return new Long(user.getLastComm());
        }
        return null;
    }

    /**
     * This routine is used to pull out the EpoUser object from the user session.
     */
    public static EpoUser getEpoUser(HttpServletRequest request) {
        EpoUser user = null;
        String tempParam = "";
        /*
         * First try to check if the user exists in the session, if that doesn't work
         * then instead check in the EpoUser internal session map for an entry.
         */
        user = (EpoUser) request.getSession().getAttribute(USER_CREDENTIALS);
        // The session lookup wins; the SESSIONID fallback is tried only when the session holds no
        // user.
        if (user == null) {
            m_log.debug("User was not found in the session, looking in the request for a session ID");
            tempParam = request.getParameter(SESSION_ID_PARAM);
            if (tempParam != null) {
            	m_log.debug("Found SESSIONID in the request, checking internal mappings.");
                // A user found here is returned but not put into the session, so the next call
                // looks it up again.
                user = EpoUser.getFromInternalSessionMap(tempParam);
                if (user == null) {
                    m_log.debug("No login information could be found in internal session mappings.");
                }
            } else {
            	m_log.debug("No session ID was found in the request...");
            }
        }
        return user;
    }

    /**
     * Returns the languageId for the user in the current session
     */
    public static String getLanguageForUser( HttpServletRequest request )
    {
    	String languageId = null;
    	EpoUser epoUser = getEpoUser( request );
    	if ( epoUser != null ) {
    		m_log.debug("Getting the Locale for " + epoUser.getUserName());
    		if ( epoUser != null ) {
    			languageId = epoUser.getLanguageId();
    		}
    	}
    	// Null when no user is found or the user has no language set.
    	return languageId;
    }
}
