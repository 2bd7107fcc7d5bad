package com.zenrivio.epo.webui.ui;

import com.zenrivio.epo.core.util.LocaleName;
import com.zenrivio.epo.webui.servlet.ControllerServlet;
import com.zenrivio.epo.webui.util.Resource;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The console's login.do (ControllerServlet adds it to the action map by name). The core
 * LoginAction reads the parameters and checks the credentials against EpoCore's ePO database;
 * this class picks the views:
 * <ul>
 *     <li>success: for the console clients (user agent McUpload 1.0, such as AtlasSSLClient) an
 *         empty answer that carries the session cookie; else the page named by the target
 *         parameter when it is one of the console's own actions or pages, else the console's
 *         first page, the policy assignment page (displaypolicies.do, which goes on to the
 *         user's root node);</li>
 *     <li>failure (unknown user or wrong password): back to the log-in form, login.jsp, with the
 *         error in the request attribute LoginActionDisplayErrorMsg;</li>
 *     <li>error (missing parameters, too many attempts, no database): logout.do with the error
 *         in the same attribute. The console's controller runs a validate result as the next
 *         action, so the error leads to an action; restart.jsp shows it with the way back to the
 *         log-in form.</li>
 * </ul>
 * See {@link com.zenrivio.epo.core.ui.LoginAction} for the log-in itself.
 */
public class LoginAction extends com.zenrivio.epo.core.ui.LoginAction {

	/** The console's first page after a log-in: the policy assignment page. */
	public static final String FIRST_PAGE = "displaypolicies.do";

	/** The log-in form. */
	public static final String LOGIN_PAGE = "login.jsp";

	/** Ends the session; its page, restart.jsp, shows the error and leads to the log-in form. */
	public static final String LOGOUT_ACTION = "logout.do";

	/** Logger */
	private static final Logger m_log = Logger.getLogger(LoginAction.class);

	public LoginAction() {
		super();
	}

	/**
	 * Answers a console client at once, else goes on to the target the log-in asked for, or to the
	 * console's first page. A target is taken only when it names an action or page of this
	 * application (e.g. PolicyCatalog.jsp or displaypolicies.do?nodeID=2&amp;nodeType=4), never
	 * another site nor login.do itself.
	 */
	public String loginSuccessful(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (ControllerServlet.MCUPLOAD_USER_AGENT.equalsIgnoreCase(request.getHeader("user-agent"))) {
			return ControllerServlet.BLANK_JSP;
		}
		String target = getTarget();
		if (isConsoleTarget(target)) {
			m_log.debug("Login successful, going on to " + target);
			return target;
		}
		return FIRST_PAGE;
	}

	/**
	 * The name or the password did not match: the log-in form again, with the error.
	 */
	public String loginFailed(HttpServletRequest request,
			HttpServletResponse response) {
		request.setAttribute(DISPLAY_ERROR_MESSAGE,
				Resource.getString("loginbean_failed", getLanguage()));
		return LOGIN_PAGE;
	}

	/**
	 * The log-in could not be processed: the core's message is put into the console's text and
	 * the session is ended; restart.jsp shows the text.
	 */
	public String loginError(HttpServletRequest request, String errorMsg) {
		String message = Resource.formatString("loginbean_error",
				(errorMsg == null) ? "" : errorMsg, getLanguage());
		m_log.warn(message);
		request.setAttribute(DISPLAY_ERROR_MESSAGE, message);
		return LOGOUT_ACTION;
	}

	/**
	 * @return the language code of the LanguageId the log-in names (e.g. "en" for 0409)
	 */
	private String getLanguage() {
		return LocaleName.getLanguageForId(getLanguageId());
	}

	/**
	 * @param target the target parameter of the log-in
	 * @return true for a relative action (.do) or page (.jsp) of this application, with or
	 *         without a query, other than login.do
	 */
	private static boolean isConsoleTarget(String target) {
		if (target == null || target.length() == 0) {
			return false;
		}
		if (!target.matches("[A-Za-z0-9_]+\\.(do|jsp)(\\?[^\\s]*)?")) {
			m_log.warn("Ignoring the log-in target " + target);
			return false;
		}
		return !target.startsWith("login.do");
	}
}
