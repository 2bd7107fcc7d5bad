package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.notifications.ui.util.SessionState;
import com.zenrivio.epo.notifications.ui.util.SessionUtil;
import com.zenrivio.epo.notifications.util.Resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Overrides the core LoginAction to provide
 * notifications-specific functionality and error handling.
 * See {@link com.zenrivio.epo.core.ui.LoginAction} for a more general
 * overview.
 *
 */
public class LoginAction extends com.zenrivio.epo.core.ui.LoginAction {
	
    public LoginAction() {
	    super();
    }
    
	public String loginSuccessful(HttpServletRequest request,
			HttpServletResponse response) {
         // Tab state is cleared on every successful login before the user is sent to the summary.
         SessionState.clearTabs(request);
		 return "displaysummary.do";
	}
    
	public String loginFailed(HttpServletRequest request,
			HttpServletResponse response) {
		 // The flag is set on the request that is forwarded to logout.do, so the page shown after
		 // logout can display the error.
		 request.setAttribute("displayErrorMsg","visible");
		 return "logout.do";			
	}
    
	public String loginError(HttpServletRequest request,
			String errorMsg) {
            // The exception's message is put into the detail of the
            // resource bundle message shown to the user.
            errorMsg = Resource.formatString("loginbean_error",errorMsg);
            
            // Show the actiontaken page, redirecting to logout.do.
 		     SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("common_server_error",m_lang),
                    errorMsg, 
                    "logout.do");
             return "actiontaken.jsp";
	}
        
}
