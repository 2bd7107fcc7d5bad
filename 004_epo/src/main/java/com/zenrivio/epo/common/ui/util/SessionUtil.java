package com.zenrivio.epo.common.ui.util;

import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.ui.MissingParameterException;
import com.zenrivio.epo.core.util.resource.Resource;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class provides utility for session methods where 
 * similar functions must be duplicated.
 * 
 *
 */
public class SessionUtil {
	    
    /**
     * This method returns true if str represents an entier that can be parsed
     * into an integer; otherwise returns false.
     */
    public static final boolean isInteger(String str)
    {
        if (str == null || str.length() < 1) {
            return false;
        }
        boolean isInt;
            
        isInt = false;
        
        // Both checks must pass. The regex rejects "+5", which parseInt would accept. The parse
        // rejects "-" alone and out-of-range values such as "2147483648".
        if (Pattern.matches("^-?\\d*$", str)) {
            isInt = true;
        } 
        
        // in case we are processing a > int string.
        try 
        {
            Integer.parseInt(str);
        }
        catch (NumberFormatException nfe) 
        {
            isInt = false;
        }
        
        return isInt;
    } 

    /**
     * This method returns true if str represents an entier that can be parsed
     * into a long; otherwise returns false.
     */
    public static final boolean isLong(String str)
    {
        if (str == null || str.length() < 1) {
            return false;
        }
        boolean isLong;
        
        isLong = false;
        
        // Same double check for long, so "9223372036854775808" returns false.
        if (Pattern.matches("^-?\\d*$", str)) {
            isLong = true;
        } 
        
        // in case we are processing a > long string.
        try 
        {
            Long.parseLong(str);
        }
        catch (NumberFormatException nfe) 
        {
            isLong = false;
        }
        
        return isLong;
    } 
    
    
    /**
     * Returns true if str is a long != l.
     */
    public static final boolean isLongNE(String str, long l) {
        // Non-numeric input returns false instead of throwing. A false result here and in the
        // other comparisons can mean either a failed comparison or not a number.
        if (!isLong(str)) {
            return false;
        }
        
        return (Long.parseLong(str) != l);
    }
    
    /**
     * Returns true if str is an integer != i.
     */
    public static final boolean isIntegerNE(String str, int i) {
        if (!isInteger(str)) {
            return false;
        }
        
        return (Integer.parseInt(str) != i);
    }
    
    /**
     * Returns true if str > l.
     */
    public static final boolean isLongGT(String str, long l) {
        if (!isLong(str)) {
            return false;
        }
        
        return (Long.parseLong(str) > l);
    }
    
    /**
     * Returns true if str > i;
     */
    public static final boolean isIntegerGT(String str, int i) {
        if (!isInteger(str)) {
            return false;
        }
        
        return (Integer.parseInt(str) > i);
    }
    
    
    /**
     * Returns true if str is <= l.
     */
    public static final boolean isLongLE(String str, long l) {
        if (!isLong(str)) {
            return false;
        }
        
        return (Long.parseLong(str) <= l);
    }
    
    /**
     * Returns true if str is <= i.
     */
    public static final boolean isIntegerLE(String str, int i) {
        if (!isInteger(str)) {
            return false;
        }
        
        return (Integer.parseInt(str) <= i);
    }
    
	/** This method returns true if str is a nonempty string. */
    public static final boolean isNonEmptyString(String str)
    {
        if (str == null || str.length() < 1) {
            return false;
        }
        
        return true;
    } 
    
    
    public static final boolean atLeastOneStartsWith(HttpServletRequest req, 
    	String startsWithMe) 
    {
    	boolean foundIt = false;
    	
    	Enumeration enum1 = req.getParameterNames();
    	// startsWithMe is compiled as a regular expression, and find() matches it anywhere in the
    	// name. Only a leading ^ anchors it to the start.
    	Pattern p = Pattern.compile(startsWithMe);
    	        
        Matcher m = null;

        while (!foundIt && enum1.hasMoreElements())
        {
            String keyStr = (String) enum1.nextElement();
            m = p.matcher(keyStr);
            
            if (m.find()) {
            	foundIt = true;
            }
        }
    	
        
        return foundIt;
    }
    
    public static final boolean isTrueOrFalse(String s) {
    	// A null argument throws NullPointerException. The comparison is case-sensitive, so "True"
    	// gives false.
    	if ((s.compareTo("true") == 0) || (s.compareTo("false") == 0)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public static final boolean atLeastOneIntStartsWith(HttpServletRequest req, 
        	String startsWithMe) {
    	boolean foundIt = false;
    	
    	Enumeration enum1 = req.getParameterNames();
    	Pattern p = Pattern.compile(startsWithMe);
    	Matcher m;
    	String keyStr;
    	
        while (enum1.hasMoreElements()) {
            keyStr = (String) enum1.nextElement();
            m  = p.matcher(keyStr);
            
            // The text after the first match must be an integer. With "row_", the name "row_12"
            // matches, while "row_" alone does not, because the remainder is empty.
            if (m.find() && isInteger(keyStr.substring(m.end(), keyStr.length()))) {
            	foundIt = true;
            	break;
            }
        }
    	
        
        return foundIt;
    }
    
    /**
     * Loops through the request parameters on HttpServletRequest req and returns
     * an ordered table containing all parameters whose keys start with 
     * startsWithMe.
     * @param startsWithMe
     * @param req
     * @return
     */
    public static final OrderedKeyValueList getOrderedKVList(String startsWithMe, HttpServletRequest req)
    throws Exception 
    {
    	OrderedKeyValueList KVList = new OrderedKeyValueList();
    	
    	Enumeration enum1 = req.getParameterNames();
    	
        while (enum1.hasMoreElements()) {
            String keyStr = (String) enum1.nextElement();
            // This is a plain prefix test, not a regex. Keys are stored with the prefix stripped,
            // so "sel_5" with "sel_" becomes "5". getParameter returns only the first of several
            // values.
            if (keyStr.indexOf(startsWithMe) == 0) {
            	KVList.add(keyStr.substring(startsWithMe.length()),
            		req.getParameter(keyStr));
            }
        }

    	return KVList;
    }
    
    
    /**
     * This method extracts scrollY parameter for a request. It is used to coordinate page scrolling between
     * successive pages.
     */
    public static final void setScrollY(HttpServletRequest req)
    {
        String scrollYStr = req.getParameter("scrollY");
        // An absent or empty scrollY leaves the attribute unset.
        if (null != scrollYStr && 0 < scrollYStr.length())
        {
            req.setAttribute("scrollY", scrollYStr);
        }
    }

    public static final void setAutoRefreshParams
		(HttpServletRequest req, long period, int activated) 
	{
		req.setAttribute("autoRefreshPeriod", Long.toString(period));
		req.setAttribute("autoRefreshActivated", Integer.toString(activated));
	}

	/**
     * Sets a filter display string depending on whether a custom filter name is given.
     * @param req the current http request object
     * @param filterName the filter name from the user preferences
     * @param language the language of the display string
     */
    public static final void setCustomFilterDisplayString(HttpServletRequest req, String filterName, String language)
    {
        assert(req != null);

        // display the defined filter
        String actualFilterString = Resource.getString("jsputil_filter_define_filter", language);
        
        // display previously set custom filter string
        if (filterName != null && filterName.length() > 0)
        {
            actualFilterString = Resource.getString("jsputil_filter_custom_filter", language);
        }

        req.setAttribute("filterDisabled", actualFilterString);
    }
    
    /**
     * This method returns the PaginationState stored in the session under filterName,
     * or null if there is none.
     *
     * @param filterName, the name of the session attribute holding the PaginationState.
     * @param request the current http request object
	 * @return PaginationState object
     */
    public static final PaginationState getOnlyPaginationMgr(
        /*IN*/          String filterName,
        /*IN*/          HttpServletRequest request)
    {
		assert(filterName != null);

		// getSession() creates a session if none exists, unlike the helpers below. The result is
		// null when nothing is stored under filterName. A ClassCastException is thrown if
		// something else is stored there.
		PaginationState paginationState = (PaginationState)
            request.getSession().getAttribute(filterName);
			

        return paginationState;
    }
    
    public static final void setActionTakenPageAttr(
		HttpServletRequest request,
		String title, 
		String desc, 
		String returnAction) 
	{
		setActionTakenPageAttr(request, title, desc, returnAction, null);
	}

	/**
	 *  Sets the attributes of the actiontaken page, including the return action
	 *  and additional return parameters.
	 */
	public static final void setActionTakenPageAttr(
		HttpServletRequest request,
		String title, 
		String desc, 
		String returnAction,
		LinkedList additionalParams) 
	{
		request.setAttribute(
			"actiontakentitle", 
			title);
		request.setAttribute(
			"actiontakendesc", 
			desc);
		request.setAttribute(
			"returnaction",
			returnAction);	
			
		request.setAttribute(
			"returnRequestParams",
			additionalParams);		
	}

	public final static String infoPage(HttpServletRequest request, 
										String infoTitle, 
										String infoText)
	{
		request.setAttribute("infotext", infoText);
		request.setAttribute("infotitle", infoTitle);
		
		return "info.jsp";
	}
        
    public static void handleButtonState(HttpServletRequest req, final String stateTag) 
        throws MissingParameterException
    {
        String paramValue = req.getParameter(stateTag);
        // update session state (if a value is given)
        if (null != paramValue && 0 < paramValue.length())
        {
            setSessionAttribute(req, stateTag, paramValue);
        }
        if (sessionAttributeExists(req, stateTag))
        {
            // set the state
            req.setAttribute(stateTag, getSessionAttribute(req, stateTag));
        }
    }
	
	// Generic session/request tools
    
    public static final Object getSessionAttribute(
    	HttpServletRequest req, 
    	String key)
        throws MissingParameterException
    {
        Object obj = getSession(req).getAttribute(key);
		// A stored null counts as missing and throws. Use sessionAttributeExists to test without
		// an exception.
		if (null == obj)
			throw new MissingParameterException(
				Resource.formatString(
					"sessionutil_template_missing_session_param", 
					key,
		    		UserUtil.getLanguageForUser(req)));
        
        return obj;
    }
    
    public static final void setSessionAttribute(HttpServletRequest req, final String key, Object obj)
	throws MissingParameterException
    {
    	getSession(req).setAttribute(key, obj);
    }
    
    public static final void removeSessionAttribute(HttpServletRequest req, final String key)
		throws MissingParameterException
    {
    	getSession(req).removeAttribute(key);
    }
    
    public static final boolean sessionAttributeExists(HttpServletRequest req, String key)
        throws MissingParameterException
    {
        return (null != getSession(req).getAttribute(key));
    }
    
    public static final String getRequestParameter(HttpServletRequest req, String key)
        throws MissingParameterException
    {
        String param = req.getParameter(key);
        if (null == param)
        {
            throw new MissingParameterException(
            	Resource.formatString(
            		"sessionutil_template_mssiing_request_param", 
            		key, UserUtil.getLanguageForUser(req)));
        }
        
        return param;
    }    
    
    public static final int getRequestParameterInt(HttpServletRequest req, String key)
    throws MissingParameterException, InvalidParameterException 
    {
    	int intToRet = 0;
    	
    	try 
    	{
    		// A missing key throws MissingParameterException from getRequestParameter. An empty or
    		// non-numeric value throws InvalidParameterException with the key as its message.
    		intToRet = Integer.parseInt(getRequestParameter(req, key));
    	} catch (NumberFormatException nfe) {
    		throw new InvalidParameterException(key);
    	}
        
        return intToRet;
    }
    
    public static Map getPropMap()
    {
        return null;
    }

    /**
     * Returns the name of the action. The action is the suffix of the URL: e.g. /action.xxx -> action.xxx
     */
    private static String parseActionFromUrl(String url)
    {
        String s; int p;

        // For example, "/app/action.do" gives "action.do". A url with no slash is returned whole,
        // and a trailing slash gives "".
        s = ((p = url.lastIndexOf('/')) < 0) ? url : url.substring(p + 1);

        return s;
    }

	private static HttpSession getSession(HttpServletRequest req)
		throws MissingParameterException
	{
		// Passing false never creates a session. Every session helper here therefore throws
		// MissingParameterException when no session exists.
		HttpSession session = req.getSession(false);
		if (session == null) {
			throw new MissingParameterException(
				Resource.getString("sessionutil_session", UserUtil.getLanguageForUser(req)));
		}
		return session;
	}
    
}
