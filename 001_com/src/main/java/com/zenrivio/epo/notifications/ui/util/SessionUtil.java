package com.zenrivio.epo.notifications.ui.util;

import com.zenrivio.epo.common.ui.util.OrderedKeyValueList;
import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.ui.MissingParameterException;
import com.zenrivio.epo.notifications.db.AlertingConfig;
import com.zenrivio.epo.notifications.server.Server;
import com.zenrivio.epo.notifications.util.Resource;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class provides insulation against changes to the session.
 */
public class SessionUtil
{
    /*
     * Return whether the string can be interpreted as an integer
     */
    public static final boolean isInteger(String s)
    {
        // A null or empty string is rejected here, before the pattern and the parse run.
        if( s==null
           || s.length() < 1)
        {
            return false;
        }

        boolean isInt = false;
        // The pattern allows only an optional '-' followed by ASCII digits, so "+5" is rejected
        // even though parseInt would accept it.
        if( Pattern.matches( "^-?\\d*$", s ) )
        {
            isInt = true;
        }

        // Make sure that the number can fit into an int
        try {
            // This catches what the pattern lets through: a lone "-", and values out of int range
            // such as "2147483648".
            Integer.parseInt( s );
        } catch( NumberFormatException nfi ) {
            isInt = false;
        }

        return isInt;
    }

    /*
     * Return whether the string can be interpreted as an long
     */
    public static final boolean isLong(String s)
    {
        // A null or empty string is rejected here, before the pattern and the parse run.
        if( s==null
           || s.length() < 1)
        {
            return false;
        }

        boolean isLong = false;
        // The pattern allows only an optional '-' followed by ASCII digits, so a leading '+' is
        // rejected.
        if( Pattern.matches( "^-?\\d*$", s ) )
        {
            isLong = true;
        }

        // Make sure that the number can fit into an long
        try {
            // This catches a lone "-" and values out of long range such as "9223372036854775808".
            Long.parseLong( s );
        } catch( NumberFormatException nfl ) {
            isLong = false;
        }

        return isLong;
    }


    /*
     * Returns true if the string can be intepreted as a long, and does not == i.
     */
    public static final boolean isLongNE(String s, long i)
    {
        // Input that is not a number gives false, so a false result does not mean the value equals
        // i.
        if (!isLong(s)) {
            return false;
        }
        return (Long.parseLong(s) != i);
    }


    /*
     * Returns true if the string can be intepreted as an int, and does not == i.
     */
    public static final boolean isIntegerNE(String s, int i)
    {
        // Input that is not a number gives false, so a false result does not mean the value equals
        // i.
        if (!isInteger(s)) {
            return false;
        }
        return (Integer.parseInt(s) != i);
    }


    /*
     * Returns true if the string can be intepreted as a long, and is > i.
     */
    public static final boolean isLongGT(String s, long i)
    {
        if (!isLong(s)) {
            return false;
        }
        return (Long.parseLong(s) > i);
    }


    /*
     * Returns true if the string can be intepreted as an int, and is > i.
     */
    public static final boolean isIntegerGT(String s, int i)
    {
        if (!isInteger(s)) {
            return false;
        }
        return (Integer.parseInt(s) > i);
    }


    /*
     * Returns true if the string can be intepreted as a long, and is <= i.
     */
    public static final boolean isLongLE(String s, long i)
    {
        // Input that is not a number gives false, not true, even though no bound was exceeded.
        if (!isLong(s)) {
            return false;
        }
        return (Long.parseLong(s) <= i);
    }


    /*
     * Returns true if the string can be intepreted as an int, and is <= i.
     */
    public static final boolean isIntegerLE(String s, int i)
    {
        if (!isInteger(s)) {
            return false;
        }
        return (Integer.parseInt(s) <= i);
    }

    /*
     * Returns true if the string is neither null nor empty.
     */
    public static final boolean isNonEmptyString(String s)
    {
        if( s==null
            || s.length() < 1)
        {
            return false;
        }

        return true;
    }


    /*
     * If one of the request parameters start with a given string
     * true will be returned
     */
    public static final boolean atLeastOneStartsWith(
        HttpServletRequest request, String filter)
    {
        boolean toReturn = false;
        Enumeration paramNames = request.getParameterNames();
        // The filter is compiled as a regular expression and find() matches it anywhere in the
        // name. Anchor it with '^' to require a prefix, and escape any metacharacters.
        Pattern p = Pattern.compile(filter);
        Matcher m = null;
        while( !toReturn && paramNames.hasMoreElements() )
        {
            m = p.matcher((String)paramNames.nextElement());
            if( m.find() ) toReturn = true;
        }
        return toReturn;
    }


    /**
     * @return Returns true if the value is 'true' or 'false'
     */
    public static final boolean isTrueOrFalse(String value)
    {
        // Matching is exact and case-sensitive, so "True" gives false. The value must not be null.
        if ((value.compareTo("true") == 0) || (value.compareTo("false") == 0)) {
            return true;
        } else {
            return false;
        }
    }


    /*
     * If one of the request parameters starts with an int then its true.
     * The filter is the prefix (without the int part) of the parameter name
     */
    public static final boolean atLeastOneIntStartsWith(HttpServletRequest request, String filter)
    {
        boolean toReturn = false;
        Enumeration paramNames = request.getParameterNames();
        // The filter is a regular expression, as in atLeastOneStartsWith. Only its first match in
        // each name counts.
        Pattern p = Pattern.compile(filter);
        Matcher m = null;
        String tmpStr = null;

        while (paramNames.hasMoreElements()) {
            tmpStr = (String)paramNames.nextElement();
            m = p.matcher(tmpStr);
            // The text after the match must be a whole int. With filter "row_", "row_12" gives
            // true, while "row_12a" and "row_" give false.
            if (m.find()) {
                // Is the remaining part a valid int?
                if (isInteger(tmpStr.substring(m.end(), tmpStr.length()))) {
                    toReturn = true;
                    break;
                }
            }
        }
        return toReturn;
    }


    /**
     * Retrieves all parameters that start with filter and stuffs them into the
     * returned key value list
     *
     * @param filter The parameter name prefix string
     * @param request The request to get the parameters from
     */
    public static final OrderedKeyValueList getOrderedKVList(String filter,
        HttpServletRequest request)
        throws Exception
    {
        OrderedKeyValueList toReturn = null;
        Enumeration paramNames = request.getParameterNames();
        toReturn = new OrderedKeyValueList();

        String tmpStr = null;
        while (paramNames.hasMoreElements()) {
            tmpStr = (String)paramNames.nextElement();
            // Unlike the two methods above, this is a literal prefix test, not a regex. An empty
            // filter matches every parameter.
            if (tmpStr.indexOf(filter)==0) {
                // The key starts with the argument filter String, so add it
                toReturn.add(tmpStr.substring(filter.length()),
                             request.getParameter(tmpStr));
            }
        }
        return toReturn;
    }


    public static final void setScrollY(HttpServletRequest request) {
        String scrollY = request.getParameter("scrollY");
        // An absent or empty value leaves any earlier scrollY attribute as it was.
        if( scrollY!=null && scrollY.length() > 0 )
        {
            request.setAttribute("scrollY", scrollY);
        }
    }

    public static Map getPropMap(){
    	return null;
    }

    /**
     * Permissions/Access levels units:
     *	-super user
     *	-global admin
     *	-sites w/ a right
     *		-where checked the right is set and is above the requested access level
     */
    public static final boolean isGlobalAdmin(HttpServletRequest request, String fileName)
    {
        // The language is read first so that the refusal page can be localized.
        EpoUser epoUser = UserUtil.getEpoUser(request);
        String langCode = epoUser.getLanguageId();

        // Does this user have super user rights or are they an
        // epo global admin?
        if (!epoUser.isReviewer() && !epoUser.isSiteAccount()) {
            return true;
        }
        // On refusal the action-taken page attributes are set, with fileName as the return action.
        // The caller still has to forward to that page.
        setActionTakenPageAttr(request, Resource.getString("common_permissions_error", langCode),
            Resource.getString("commands_global_admin_only", langCode), fileName);
        return false;
    }

    /**
     * Wraps the functionality of both {@link #canEdit(EpoUser) canEdit(EpoUser)}
     * and {@link #setActionTakenPageAttr(HttpServletRequest, String, String, String) setActionTakenPageAttr(HttpServletRequest, String, String, String)},
     * providing a single call to determine a user's ability to edit a resource,
     * and redirect to the error page should the user lack those permissions.
     *
     * @return <code>true</code> if the specified request has permissions to edit a resource.
     * @param request the {@link HttpServletRequest} that embodies this call.
     * @param fileName the page to which the user should be redirected upon success.
     * @see #canEdit(EpoUser) canEdit(EpoUser)
     * @see #setActionTakenPageAttr(HttpServletRequest, String, String, String) setActionTakenPageAttr(HttpServletRequest, String, String, String)
     */
    public static final boolean canEdit(HttpServletRequest request, String fileName)
    {
        EpoUser epoUser = UserUtil.getEpoUser(request);

        // The error attributes are set only when editing is refused. On success the request is
        // left untouched.
        if(!canEdit(epoUser)) {
            String langCode = epoUser.getLanguageId();
            setActionTakenPageAttr(request, Resource.getString("common_permissions_error", langCode),
                Resource.getString("commands_global_admin_or_permitted_site_only", langCode), fileName);
            return false;
        }
        return true;
    }


    /**
     * Delegates to {@link #canEdit(EpoUser) canEdit(EpoUser)}.
     *
     * @return <code>true</code> if the specified request has permissions to edit a resource.
     * @param request the {@link HttpServletRequest} that embodies this call.
     * @see #canEdit(EpoUser) canEdit(EpoUser)
     */
    public static final boolean canEdit(HttpServletRequest request){
        EpoUser epoUser = UserUtil.getEpoUser(request);

        return canEdit(epoUser);
    }

    /**
     * Determines whether the specified user should have access to global editing functionality.
     *
     * @return true if the user should have edit access; false if otherwise.
     * @param epoUser the {@link EpoUser} upon whom to base the query.
     * @see com.zenrivio.epo.core.db.EpoUser#isReviewer() EpoUser.isReviewer()
     * @see com.zenrivio.epo.notifications.db.AlertingConfig#getAllowSiteToEditTargets() AlertingConfig.getAllowSiteToEditTargets()
     */
    public static final boolean canEdit(EpoUser epoUser){
        AlertingConfig config = null;
        config = Server.getConfiguration();

	// Must be at least be a "Site Admin"
        if(!epoUser.isReviewer() && !epoUser.isSiteAccount()) {
            return true; // Global Admin
        }
        else if(!epoUser.isReviewer() && epoUser.isSiteAccount() && (config.getAllowSiteToEditTargets())) {
            return true; // Site Admin && config editable by site
        } else {
            return false;
        }
    }

    /*
     * Sets the action taken page attributes without return request parameters
     */
    public static final void setActionTakenPageAttr(HttpServletRequest request,
                                              String title, String desc, String action) {

        // A null queue clears returnRequestParams, because setAttribute with a null value acts as
        // removeAttribute.
        setActionTakenPageAttr( request, title, desc, action, null);
    }

    /*
     *	Sets the action taken page attributes, including the request parameters to return with
     */
    public static final void setActionTakenPageAttr(HttpServletRequest request,
                              String title, String desc, String action, LinkedList queue) {

        request.setAttribute("actiontakentitle", title);
        request.setAttribute("actiontakendesc", desc);
        request.setAttribute("returnaction", action);
	    request.setAttribute("returnRequestParams", queue);
    }


    /*
     * Sets the info page attributes and returns the info page name
     */
    public static final String infoPage(HttpServletRequest request,
        String title, String infoText)
    {
       request.setAttribute("infotext", infoText);
       request.setAttribute("infotitle", title);
       // The caller forwards to the returned page name. This method sets only the attributes.
       return "info.jsp";
    }


    /**
     * Return the session object from the request or throw a
     * MissingParameterException
     */
    private static HttpSession getSession(HttpServletRequest request)
        throws MissingParameterException
    {
        // Passing false means no new session is created. An expired or absent session is reported
        // as missing, rather than replaced by an empty one that would lack every attribute.
        HttpSession session = request.getSession(false);
        if( session==null ) {
            throw new MissingParameterException(
               Resource.getString("sessionutil_session",
                   UserUtil.getLanguageForUser(request)));
        }
        return session;
    }


    /**
     * Return the object in the active session keyed by name or throw
     * a MissingParameterException.
     *
     * @param request The HttpServletRequest which this object will
     *                be extracted from
     * @param name The key the object is to be extracted using
     */
    public static final Object getSessionAttribute(HttpServletRequest request,
                String name)
        throws MissingParameterException
    {
        Object oTmp = getSession(request).getAttribute(name);
        // A stored null cannot be told apart from an absent key. Use sessionAttributeExists to
        // test without an exception.
        if( oTmp == null ) {
            throw new MissingParameterException(
                Resource.formatString("sessionutil_template_missing_session_param",
                                      name,
                                      UserUtil.getLanguageForUser(request)));
        }

        return oTmp;
    }


    /**
     * Set an object in the active session keyed by name or throw
     * a MissingParameterException.
     *
     * @param request The HttpServletRequest which this object will
     *                be extracted from
     * @param name The key the object is to be extracted using
     * @param value The object to be keyed
     */
    public static final void setSessionAttribute(HttpServletRequest request,
                                                     String name,
                                                     Object value)
        throws MissingParameterException
    {
        // This never creates a session, so it throws when none exists yet. A null value removes
        // the attribute.
        getSession(request).setAttribute(name,value);
    }


    /**
     * Remove an object from the active session defined by name or throw
     * a MissingParameterException.
     *
     * @param request The HttpServletRequest which this object will
     *                be extracted from
     * @param name The key the object is to be extracted using
     */
    public static final void removeSessionAttribute(HttpServletRequest request,
                                                    String name)
        throws MissingParameterException
    {
            getSession(request).removeAttribute(name);
    }


    /**
     * Does an object exist that has the provided name or throw
     * a MissingParameterException.
     *
     * @param request The HttpServletRequest which this object will
     *                be extracted from
     * @param name The key the object is to be extracted using
     * @return Returns true if the key exists in the session
     */
    public static final boolean sessionAttributeExists(HttpServletRequest
                request, String name)
        throws MissingParameterException
    {
            // This still throws when there is no session at all. It returns false only for an
            // absent key.
            return getSession(request).getAttribute(name) != null;
    }


    /**
     * Return a parameter from the request object if present, else
     * throw a MissingParameterException
     *
     * @param request The HttpServletRequest which this parameter will
     *                be extracted from
     * @param name The key the parameter is to be extracted using
     */
    public static final String getRequestParameter(HttpServletRequest request,
                                                   String name)
        throws MissingParameterException
    {
        String toReturn = request.getParameter(name);
        // Only an absent parameter throws. An empty string is returned as is.
        if( toReturn == null ) {
            throw new MissingParameterException(
            Resource.formatString("sessionutil_template_mssiing_request_param",
                                  name, UserUtil.getLanguageForUser(request)));
        }

        return toReturn;
    }


    /**
     * Return an integer parameter from the request object if present,
     * and is a valid int, else throw a
     * MissingParameterException or a InvalidParameterException accordingly .
     *
     * @param request The HttpServletRequest which this parameter will
     *                be extracted from
     * @param name The key the parameter is to be extracted using
     * @return Returns an int representing the identifier of the
     *         extracted parameter
     */
    public static final int getRequestParameterInt(HttpServletRequest request,
                                                   String name)
        throws MissingParameterException, InvalidParameterException
    {
        try {
            // Absent gives MissingParameterException. Empty, non-numeric or out-of-range text
            // gives InvalidParameterException.
            return Integer.parseInt(getRequestParameter(request, name));
        } catch (NumberFormatException nfExcep) {
            throw new InvalidParameterException(name);
        }
    }
}
