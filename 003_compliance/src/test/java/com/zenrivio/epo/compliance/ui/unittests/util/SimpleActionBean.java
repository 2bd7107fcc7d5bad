/*
 * A minimal bean for exercising ParamUtil. Its validate requires parameters one and two to be
 * non-empty and to pass SessionUtil.isIntegerGT with 0. A missing or empty optional parameter is
 * accepted, but a present one is checked the same way. Each outcome is reported to ParamUtilTest
 * before an error page name or null is returned.
 */
package com.zenrivio.epo.compliance.ui.unittests.util;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action bean used for unit testing
 */
class SimpleActionBean extends ActionBeanBase
{
	public String validate( HttpServletRequest request )
        throws Exception
	{
		boolean hasOne = false;
		boolean hasTwo = false;
		
		String one = request.getParameter("one");
		// An empty value counts as missing, which matches the required bad value sets where ""
		// must fail.
		if( one != null && one.length() >= 1 )
		{
			hasOne = true;
		}
		
		String two = request.getParameter("two");
		if( two != null && two.length() >= 1 )
		{
			hasTwo = true;
		}
		
		// check for missing parameters
		if( !hasOne || !hasTwo )
		{
			ParamUtilTest.addBad();
			return( "BigBadError.jsp" );
		}

		// check parameters values 		
		if( !SessionUtil.isIntegerGT( one, 0 ) ||
			!SessionUtil.isIntegerGT( two, 0) )
		{
			ParamUtilTest.addBad();
			return( "SomeOtherError.jsp" );
		}
		
		String three = request.getParameter("optional");
		// An empty optional value is treated as absent, which is why the optional bad sets leave
		// out "".
		if( three != null && three.length()>0 )
		{
			if( !SessionUtil.isIntegerGT( three, 0) )
			{
				ParamUtilTest.addBad();
				return( "FailureNotOptional.jsp" );
			}
		}

		// return null, if we made it this far
		ParamUtilTest.addGood();		
		return( null );
	}
	
	public String execute( HttpServletRequest request, HttpServletResponse response )
		throws Exception
	{
		// Returns null because only validate is exercised.
		return( null );
	}
}
